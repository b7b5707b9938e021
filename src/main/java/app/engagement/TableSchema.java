/*
 * Describes a versioned table that createOrUpdateTable creates or upgrades.
 */
package app.engagement;

import java.util.List;

public interface TableSchema {
    int version();

    String tableName();

    String createSql();

    List<String> upgradeSql(int currentVersion);
}
