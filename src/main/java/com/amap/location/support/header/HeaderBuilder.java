/*
 * Serialises the values held by HeaderConfig into a 13-slot header on a com.a.a.a writer and
 * returns the int that HeaderWriter.finish yields. It validates the configuration first. It then
 * passes each non-empty string to writer.a and keeps the returned int. Only after every string is
 * handled does it open the header with HeaderWriter.begin and fill the slots. A skipped string is
 * marked with Integer.MIN_VALUE and its slot is left unwritten, and any failure after validation
 * ends in a return of 0.
 */
package com.amap.location.support.header;

public class HeaderBuilder {
    public static int buildHeader(com.a.a.a writer) {
        // Runs outside the try block, so its RuntimeException for a negative sdkType or an empty
        // productId reaches the caller instead of turning into a 0 result.
        checkConfig();
        try {
            // imei and productId go to writer.a unconditionally, and checkConfig guarantees
            // productId is non-empty; every later string is only passed when non-empty, otherwise
            // its variable holds Integer.MIN_VALUE.
            int imeiOffset = writer.a(HeaderConfig.getImei());
            int productIdOffset = writer.a(HeaderConfig.getProductId());

            int brandOffset = isEmpty(HeaderConfig.getBrand()) ? Integer.MIN_VALUE : writer.a(HeaderConfig.getBrand());
            int modelOffset = isEmpty(HeaderConfig.getModel()) ? Integer.MIN_VALUE : writer.a(HeaderConfig.getModel());
            int androidIdOffset = isEmpty(HeaderConfig.getAndroidId()) ? Integer.MIN_VALUE : writer
                    .a(HeaderConfig.getAndroidId());
            int manufacturerOffset = isEmpty(HeaderConfig.getManufacturer()) ? Integer.MIN_VALUE : writer
                    .a(HeaderConfig.getManufacturer());

            String bootloader = HeaderConfig.getBootloader();
            // Bootloader and hardware are cut to their first 16 characters, so a 20-character
            // value keeps characters 0 to 15; shorter values pass unchanged.
            if (bootloader != null && bootloader.length() > 16) {
                bootloader = bootloader.substring(0, 16);
            }
            int bootloaderOffset = isEmpty(bootloader) ? Integer.MIN_VALUE : writer.a(bootloader);

            String hardware = HeaderConfig.getHardware();
            if (hardware != null && hardware.length() > 16) {
                hardware = hardware.substring(0, 16);
            }
            int hardwareOffset = isEmpty(hardware) ? Integer.MIN_VALUE : writer.a(hardware);
            int productVersionOffset = isEmpty(HeaderConfig.getProductVersion()) ? Integer.MIN_VALUE : writer
                    .a(HeaderConfig.getProductVersion());
            int appKeyOffset = isEmpty(HeaderConfig.getAppKey()) ? Integer.MIN_VALUE : writer
                    .a(HeaderConfig.getAppKey());

            HeaderWriter.begin(writer);
            HeaderWriter.writeSdkType(writer, HeaderConfig.getSdkType());
            // Slots follow this mapping whatever the method names say: the imei result goes to
            // slot 1, productId to 2, brand to 4, model to 5, androidId to 6, manufacturer to 7,
            // bootloader to 9, hardware to 10, productVersion to 11 and appKey to 12.
            HeaderWriter.writeProductId(writer, imeiOffset);
            HeaderWriter.writeProductVersion(writer, productIdOffset);
            // The cast keeps only the low 8 bits: a level of 29 stays 29, while 200 would become
            // -56.
            HeaderWriter.writeFlags(writer, (byte) HeaderConfig.getSdkLevel());
            HeaderWriter.writeTimestamp(writer, HeaderConfig.getTimestamp());
            if (brandOffset != Integer.MIN_VALUE) {
                HeaderWriter.writeSsidLength(writer, brandOffset);
            }
            if (modelOffset != Integer.MIN_VALUE) {
                HeaderWriter.writeAndroidIdLength(writer, modelOffset);
            }
            if (androidIdOffset != Integer.MIN_VALUE) {
                HeaderWriter.writeModelLength(writer, androidIdOffset);
            }
            if (manufacturerOffset != Integer.MIN_VALUE) {
                HeaderWriter.writeBrandLength(writer, manufacturerOffset);
            }
            if (bootloaderOffset != Integer.MIN_VALUE) {
                HeaderWriter.writeOsVersionLength(writer, bootloaderOffset);
            }
            if (hardwareOffset != Integer.MIN_VALUE) {
                HeaderWriter.writeRegionLength(writer, hardwareOffset);
            }
            if (productVersionOffset != Integer.MIN_VALUE) {
                HeaderWriter.writeLocaleLength(writer, productVersionOffset);
            }
            if (appKeyOffset != Integer.MIN_VALUE) {
                HeaderWriter.writeSequence(writer, appKeyOffset);
            }
            return HeaderWriter.finish(writer);
        } catch (Exception e) {

        } catch (Error error) {

        }
        // Reached only when the try block threw an Exception or Error, which are discarded, so
        // callers cannot tell a failed build from its cause.
        return 0;
    }


    private static void checkConfig() {
        if (HeaderConfig.getSdkType() < 0 || isEmpty(HeaderConfig.getProductId())) {
            throw new RuntimeException("必须在 HeaderBuildre 中，设置好 productId, productVerion" + (int) HeaderConfig.getSdkType() + HeaderConfig.getProductId() + "， 以及其他的值");
        }
    }

    private static boolean isEmpty(String str) {
        if (str == null || str.length() == 0) {
            return true;
        } else {
            return false;
        }
    }
}
