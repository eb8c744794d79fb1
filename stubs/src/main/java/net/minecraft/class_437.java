/* Stand-in for Minecraft's Screen, as text; type hands it a line and gives the next screen. */
package net.minecraft;

public class class_437 {
    private final String title;

    public class_437(String title) { this.title = title; }
    public class_437 type(String line) { return this; }
    @Override public String toString() { return title; }
}
