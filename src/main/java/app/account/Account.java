package app.account;

public abstract class Account {

    protected String primaryText;
    protected String secondaryText;
    protected long timestamp;
    protected String key;

    public String getSecondaryText() {
        return secondaryText;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getRawKey() {
        return key;
    }

    public abstract String getKey();

    public String getPrimaryText() {
        return primaryText;
    }

    /**
     * Equal only for the same concrete class with matching getKey(); getKey() on this object must
     * not return null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Account account = (Account) o;

        return getKey().equals(account.getKey());
    }

    @Override
    public int hashCode() {
        // Hashes getKey() only, which keeps it consistent with equals; a null key hashes to 0.
        int result = getKey() != null ? getKey().hashCode() : 0;
        result = 31 * result;
        return result;
    }
}
