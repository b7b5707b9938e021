package app.account;

public abstract class Account {

    protected String token;
    protected String refreshToken;
    protected long expiresAt;
    protected String userId;

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public String getUserId() {
        return userId;
    }

    public abstract String getProviderId();

    public String getToken() {
        return token;
    }

    /**
     * Equal only for the same concrete class with matching getProviderId(); getProviderId() on
     * this object must not return null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Account account = (Account) o;

        return getProviderId().equals(account.getProviderId());
    }

    @Override
    public int hashCode() {
        // Hashes getProviderId() only, which keeps it consistent with equals; a null id hashes to 0.
        int result = getProviderId() != null ? getProviderId().hashCode() : 0;
        result = 31 * result;
        return result;
    }
}
