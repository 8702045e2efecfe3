// Stand-in for Minecraft: BlockPos.
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.List;

public class class_2338 extends class_2382 {
    /** Saved as [x, y, z]. */
    public static final Codec<class_2338> field_25064 = Codec.INT.listOf(3, 3)
            .xmap(l -> new class_2338(l.get(0), l.get(1), l.get(2)), pos -> List.of(pos.method_10263(), pos.method_10264(), pos.method_10260()));
    /** Packet codec: x, y, z as three ints. */
    public static final class_9139<class_9129, class_2338> field_48404 = class_9139.method_56437(
            (buf, pos) -> {
                // Three ints are written here, where Minecraft's BlockPos packet codec packs the
                // position into one long.
                buf.method_53002(pos.method_10263());
                buf.method_53002(pos.method_10264());
                buf.method_53002(pos.method_10260());
            },
            buf -> new class_2338(buf.readInt(), buf.readInt(), buf.readInt()));

    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    public class_2338 method_10062() {
        return this;
    }

    public class_2338 method_10069(int dx, int dy, int dz) {
        return new class_2338(method_10263() + dx, method_10264() + dy, method_10260() + dz);
    }
}
