/* Stand-in for Minecraft's DynamicTexture. */
package net.minecraft;

import java.util.function.Supplier;

public class class_1043 {
    private final class_1011 image;

    /**
     * The name is ignored and nothing is uploaded; Minecraft's DynamicTexture makes a GPU texture
     * from the image.
     */
    public class_1043(Supplier<String> name, class_1011 image) { this.image = image; }
    public class_1011 method_4525() { return image; }
}
