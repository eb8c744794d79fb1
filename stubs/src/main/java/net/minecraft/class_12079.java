/* Stand-in for Minecraft's ClientAsset and its textures. */
package net.minecraft;

public interface class_12079 {
    class_2960 comp_3626();

    interface class_12081 extends class_12079 {
        class_2960 comp_3627();
    }

    record class_12080(class_2960 comp_3626, class_2960 comp_3627) implements class_12081 {}
}
