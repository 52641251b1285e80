package dev.brabemex;

/**
 * Who may enter a shield. Ids are stored in the block state and sent as menu buttons, so the order
 * is fixed.
 */
public enum PlayerAccessMode {
    OPEN(0, "Everyone"),
    BLACKLIST(1, "Blacklist"),
    WHITELIST(2, "Whitelist"),
    BLACKLIST_ALL(3, "Nobody");

    private final int id;
    private final String displayName;

    PlayerAccessMode(int id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public int id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * Cycles in declaration order and wraps BLACKLIST_ALL back to OPEN. This only agrees with the
     * ids while they match the ordinals.
     */
    public PlayerAccessMode next() {
        return values()[(ordinal() + 1) % values().length];
    }

    /**
     * Any id outside 0 to 3 falls back to OPEN.
     */
    public static PlayerAccessMode fromId(int id) {
        for (PlayerAccessMode mode : values()) {
            if (mode.id == id) {
                return mode;
            }
        }
        return OPEN;
    }

    /**
     * Matches the constant name exactly and is case sensitive, not the display name. Anything
     * else, including null, gives OPEN.
     */
    public static PlayerAccessMode fromName(String name) {
        for (PlayerAccessMode mode : values()) {
            if (mode.name().equals(name)) {
                return mode;
            }
        }
        return OPEN;
    }
}
