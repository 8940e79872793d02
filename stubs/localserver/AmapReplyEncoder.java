// Local server part: builds the locate reply of the com.autonavi protocol (the protobuf Reply that
// ResponseConverter decodes), XXTEA-encrypted with the project's key, from a position, an address
// and a result code.
package localserver;

import com.autonavi.loc.network.core.common.util.Crypto;
import com.autonavi.protobuf.encoder.ProtoWriter2;
import com.autonavi.protocol.map.ProtoMessage;

import java.nio.charset.StandardCharsets;

public final class AmapReplyEncoder {
    private AmapReplyEncoder() {
    }

    /**
     * @param resultCode 0 for a fix; the client reads it as the result description
     */
    public static byte[] encode(final double lat, final double lon, final int radius, final String address,
                                final int resultCode) {
        ProtoWriter2 out = new ProtoWriter2();
        out.writeInt32(1, resultCode);
        out.writeMessage(3, new ProtoMessage() {
            @Override
            public void writeTo(ProtoWriter2 w) {
                w.writeInt32(1, (int) Math.round(lat * 1e6));
                w.writeInt32(2, (int) Math.round(lon * 1e6));
                w.writeInt32(3, radius);
            }
        });
        if (address != null) {
            ProtoMessage text = new ProtoMessage() {
                @Override
                public void writeTo(ProtoWriter2 w) {
                    w.writeString(1, address);
                }
            };
            out.writeMessage(4, text);
            out.writeMessage(5, text);
        }
        out.writeMessage(6, new ProtoMessage() {
            @Override
            public void writeTo(ProtoWriter2 w) {
                w.writeInt32(1, resultCode);
            }
        });
        return Crypto.encrypt(out.toByteArray(), Crypto.PROJECT_KEY.getBytes(StandardCharsets.UTF_8));
    }
}
