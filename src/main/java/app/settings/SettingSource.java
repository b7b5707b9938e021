package app.settings;

/**
 * One source type per value type; each lookup returns the given default and found false when the
 * key yields nothing usable.
 */
public interface SettingSource<T> {
    Result<T> fromAppDatabase(String key, T defaultValue);

    Result<T> fromResource(String key, T defaultValue);

    Result<T> fromDatabase(String key, T defaultValue);

    /**
     * Immutable lookup outcome; value holds the default whenever found is false, so check isFound
     * to tell a real setting from the fallback.
     */
    class Result<T> {
        private final String key;
        /**
         * One of "app_database", "resource" or "database" for the sources in this package.
         */
        private final String source;
        private final T value;
        private final boolean found;

        public Result(String key, String source, T value, boolean foundResult) {
            this.key = key;
            this.source = source;
            this.value = value;
            this.found = foundResult;
        }

        /**
         * Get the key used as reference
         *
         * @return the key used as reference
         */
        public String getKey() {
            return key;
        }

        /**
         * Get the value
         *
         * @return the value
         */
        public T getValue() {
            return value;
        }

        /**
         * Get data source name
         *
         * @return the data source name
         */
        public String getSource() {
            return source;
        }

        /**
         * Get <code>true</code> if a value is actually found for this key
         * in the loader
         *
         * @return <code>true</code> if a value is actually found for this key
         * in the loader
         */
        public boolean isFound() {
            return found;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "key='" + key + '\'' +
                    ", source='" + source + '\'' +
                    ", result=" + value +
                    ", foundResult=" + found +
                    '}';
        }
    }
}
