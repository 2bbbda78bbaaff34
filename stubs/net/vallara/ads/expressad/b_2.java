package net.vallara.ads.expressad;

/**
 * Stand-in for the maker's banner (express) ad manager (obfuscated expressad.b_2, its only name).
 * No banner is ever loaded, so preloading does nothing.
 */
public class b_2 {
    private static final b_2 INSTANCE = new b_2();

    public static b_2 b() {
        return INSTANCE;
    }

    /** Subscribes the placements for preloading. */
    public void a(String[] placements) {
    }

    /** Asks for the placement's cache to be refilled to count ads. */
    public void a(int count, String placement) {
    }
}
