/*
 * Holds historical location fixes as an ArrayList of HisLocCtx. Each fix has a time delta,
 * coordinates scaled to integer units of 1e-7, an accuracy radius and a HisLocType. Setters bound
 * the values: deltaTime and radius are capped at 65535, and HisLocType's three fields reject
 * out-of-range values. The static encode packs a HisLocType into a single 16-bit short through
 * pack.
 */
package com.autonavi.location.model;

import java.math.BigDecimal;
import java.util.ArrayList;

public class HisLocCtxList extends ArrayList<HisLocCtxList.HisLocCtx> {
    
    /**
     * 
     * <p>
     * 历史轨迹定位信息
     * </p>
     */
    public static class HisLocCtx {
        
        /* 与上一个历史定位点的时间差，最大为 65535 */
        private int deltaTime = 0;
        
        /* 定位点坐标经度，乘10的7次方 */
        private int lon = 0;
        
        /* 定位点坐标纬度，乘10的7次方 */
        private int lat = 0;
        
        /* 定位点精度，最大为 65535 */
        private int radius = 0;
        
        /* 类型，由定位类型、算法类别和算法子类型组成 */
        private HisLocType type = null;
        
        public int getDeltaTime() {
            return this.deltaTime;
        }
        
        public void setDeltaTime(int deltaTime) {
            // Values above 65535 are stored as 65535 and values from 0 to 65535 as given; a
            // negative value leaves the previous one in place, so 70000 gives 65535 and -5 keeps
            // the old deltaTime.
            if (deltaTime < 0 || deltaTime > 65535) {
                if (deltaTime > 65535) {
                    this.deltaTime = 65535;
                }
            } else {
                this.deltaTime = deltaTime;
            }
            
        }
        
        public int getLon() {
            return this.lon;
        }
        
        public int getLat() {
            return this.lat;
        }
        
        public void setLon(double lon) {
            // Rounds half-up to seven decimals through BigDecimal, then scales by 10^7 and rounds
            // again to absorb floating-point error; e.g. 116.39748 becomes 1163974800, and 180
            // gives 1800000000, within int range.
            this.lon = (int) Math.round(BigDecimal.valueOf(lon).setScale(7, BigDecimal.ROUND_HALF_UP).doubleValue() * 10000000);
        }
        
        public void setLat(double lat) {
            this.lat = (int) Math.round(BigDecimal.valueOf(lat).setScale(7, BigDecimal.ROUND_HALF_UP).doubleValue() * 10000000);
            
        }
        
        public int getRadius() {
            return this.radius;
        }
        
        public void setRadius(int radius) {
            // Same capping as setDeltaTime: values above 65535 store 65535, and negatives are
            // ignored.
            if (radius < 0 || radius > 65535) {
                if (radius > 65535) {
                    this.radius = 65535;
                }
            } else {
                this.radius = radius;
            }
        }
        
        public HisLocType getType() {
            return this.type;
        }
        
        public void setType(HisLocType type) {
            this.type = type;
        }
        
        /**
         * Static and independent of any instance's type field; a null argument throws
         * NullPointerException when its getters are called.
         */
        public static short encode(HisLocType type) {
            short value = 0;
            value = pack(type.getLocType(), type.getAlgType(), type.getAlgSubType());
            return value;
        }
        
        public static class HisLocType {
            private int locType = 0;
            private int algType = 63;
            private int algSubType = 0;
            
            /**
             * Arguments pass through the setters, so an out-of-range one leaves its default; new
             * HisLocType(9, 5, 2) keeps locType 0.
             */
            public HisLocType(int locType, int algType, int algSubType) {
                setLocType(locType);
                setAlgType(algType);
                setAlgSubType(algSubType);
            }
            
            public int getLocType() {
                return locType;
            }
            
            public void setLocType(int locType) {
                // The range 0..7 fits the three bits 13-15 that pack gives it; other values are
                // ignored.
                if (locType < 0 || locType > 7) {
                    return;
                }
                
                this.locType = locType;
            }
            
            public int getAlgType() {
                return algType;
            }
            
            public void setAlgType(int algType) {
                // The range -64..63 makes algType + 64 in pack land in 0..127, the seven bits
                // 6-12.
                if (algType < -64 || algType > 63) {
                    return;
                }
                
                this.algType = algType;
            }
            
            public int getAlgSubType() {
                return algSubType;
            }
            
            public void setAlgSubType(int algSubType) {
                // The range 0..63 fits bits 0-5; values outside it are ignored.
                if (algSubType < 0 || algSubType > 63) {
                    return;
                }
                
                this.algSubType = algSubType;
            }
            
            @Override
            public String toString() {
                StringBuffer buffer = new StringBuffer();
                buffer.append("Type{");
                buffer.append("locType=").append(locType);
                buffer.append(", algType=").append(algType);
                buffer.append(", algSubType=").append(algSubType);
                buffer.append('}');
                return buffer.toString();
            }
        }
        
        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("HisLocCtx{");
            buffer.append("deltaTime=").append(deltaTime);
            buffer.append(", lon=").append(lon);
            buffer.append(", lat=").append(lat);
            buffer.append(", radius=").append(radius);
            buffer.append(", type=").append(type);
            buffer.append('}');
            return buffer.toString();
        }
        
        /**
         * <p>
         * 类型组包<br />
         * bit13~15为 定位类型<br />
         * bit6~12为 算法类别（加64）<br />
         * bit0~5为 算法子类型<br />
         * </p>
         * 
         * @param locType
         * @param algType
         * @param algSubType
         * @return
         */
        private static short pack(int locType, int algType, int algSubType) {
            int value = 0;
            // For locType 1, algType 5 and algSubType 2: 1<<13 = 8192, (5+64)<<6 = 4416, and
            // adding 2 gives 12610 (0x3142). The defaults 0, 63, 0 give 127<<6 = 8128.
            value = value | (locType << 13);
            value = value | ((algType + 64) << 6);
            value = value | algSubType;
            value = value & 0xFFFF;
            // The mask keeps 16 bits, and a locType of 4 or more sets bit 15, so the returned
            // short is negative; locType 4 with algType -64 and algSubType 0 gives 0x8000, read as
            // -32768.
            return (short) value;
        }
    }
    
}
