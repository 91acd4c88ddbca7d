// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit;

public final class Color {
    public static final Color RED = fromRGB(255, 0, 0);
    public static final Color TEAL = fromRGB(0, 128, 128);
    public static final Color AQUA = fromRGB(0, 255, 255);
    private final int red;
    private final int green;
    private final int blue;

    private Color(int red, int green, int blue) {
        if ((red | green | blue) < 0 || red > 255 || green > 255 || blue > 255) {
            throw new IllegalArgumentException("Color component out of range: " + red + "," + green + "," + blue);
        }
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static Color fromRGB(int red, int green, int blue) {
        return new Color(red, green, blue);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color c && c.red == red && c.green == green && c.blue == blue;
    }

    @Override
    public int hashCode() {
        return red << 16 | green << 8 | blue;
    }

    @Override
    public String toString() {
        // Prints "#RRGGBB", so TEAL gives "#008080". Bukkit's Color prints a longer tagged hex
        // form instead.
        return String.format("#%02X%02X%02X", red, green, blue);
    }
}
