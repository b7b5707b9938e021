package app.sync;

/**
 * Names the social providers, and toString returns each one's lowercase name, or an empty string
 * for NONE.
 */
public enum SocialProvider {
    NONE(""),

    @Deprecated FACEBOOK("facebook"),

    @Deprecated LINKEDIN("linkedin");

    private final String name;

    SocialProvider(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
