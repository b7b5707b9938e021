/*
 * Holds an SQL string and its positional bind arguments, built up piece by piece or produced by
 * the nested Builder. The Builder collects the table, columns, DISTINCT, WHERE text and ORDER BY,
 * and build() assembles SELECT ... FROM ... with optional WHERE, GROUP BY, HAVING, ORDER BY and
 * LIMIT clauses, always in that order. Clause text is appended verbatim, while arguments travel
 * separately through getArgs to fill the "?" placeholders.
 */
package app.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Utility for handling SQL Queries.
 */
public class SqlQuery {

    private StringBuilder sql;
    private ArrayList<String> args;

    public static class Builder {
        private String table;
        private boolean distinct;
        private String[] columns;
        private StringBuilder where;
        private ArrayList<String> args;
        private String limit;
        private String groupBy;
        private String having;
        private String orderBy;

        public Builder() {
            this.table = "";
            this.distinct = false;
            this.columns = null;
            this.where = null;
            this.args = new ArrayList<>();
            this.limit = null;
            this.groupBy = null;
            this.having = null;
            this.orderBy = null;
        }

        public Builder table(String table) {
            this.table = table;
            return this;
        }

        public Builder columns(String... columns) {
            this.columns = columns;
            return this;
        }

        public Builder distinct(boolean distinct) {
            this.distinct = distinct;
            return this;
        }

        /**
         * Each argument becomes text via String.valueOf, so null turns into "null" and 5 into "5";
         * their order must match the "?" order in the appended text.
         */
        public Builder appendWithArgs(CharSequence sql, Object... args) {
            appendRaw(sql);
            if (args != null && args.length > 0) {
                for (Object object : args) {
                    this.args.add(String.valueOf(object));
                }
            }
            return this;
        }

        /**
         * No separator is inserted between pieces: appendRaw("a = ?") then appendRaw(" AND b = ?")
         * gives "a = ? AND b = ?".
         */
        public Builder appendRaw(CharSequence sql) {
            if (where == null) {
                where = new StringBuilder(sql.length());
            }
            where.append(sql);
            return this;
        }

        public Builder orderBy(String sortingQuery) {
            this.orderBy = sortingQuery;
            return this;
        }

        private void appendIfNotEmpty(StringBuilder outputScribe, String prefix, String value) {
            if (!(TextUtils.isEmpty(value))) {
                outputScribe.append(prefix);
                outputScribe.append(value);
            }
        }

        private void appendColumns(StringBuilder s, String[] columns) {
            // A comma precedes each non-empty column past index 0, so {"a", "", "b"} gives "a, b
            // ".
            int n = columns.length;

            for (int i = 0; i < n; i++) {
                String column = columns[i];

                if (!TextUtils.isEmpty(column)) {
                    if (i > 0) {
                        s.append(", ");
                    }
                    s.append(column);
                }
            }
            // The trailing space separates the column list from the FROM that follows.
            s.append(" ");
        }

        public SqlQuery build() {
            if (TextUtils.isEmpty(groupBy) && !TextUtils.isEmpty(having)) {
                throw new IllegalArgumentException("HAVING clause without a GROUP BY");
            }

            // table("t").columns("a","b").appendWithArgs("x = ?", 5).orderBy("a") builds "SELECT
            // a, b FROM t WHERE x = ? ORDER BY a" with args ["5"].
            StringBuilder query = new StringBuilder();
            query.append("SELECT ");

            if (distinct) {
                query.append("DISTINCT ");
            }

            // Null or empty columns select every column.
            if (columns != null && columns.length > 0) {
                appendColumns(query, columns);
            } else {
                query.append("* ");
            }

            query.append("FROM ");
            query.append(table);

            // WHERE is skipped when nothing was appended or the appended text is empty.
            if (where != null)  {
                appendIfNotEmpty(query, " WHERE ", where.toString());
            }
            appendIfNotEmpty(query, " GROUP BY ", groupBy);
            appendIfNotEmpty(query, " HAVING ", having);
            appendIfNotEmpty(query, " ORDER BY ", orderBy);
            appendIfNotEmpty(query, " LIMIT ", limit);

            // The builder's argument list itself is handed over, so later appendWithArgs calls on
            // this builder also change the built query's args.
            return new SqlQuery(query, args);
        }
    }

    public SqlQuery() {
        this("");
    }

    public SqlQuery(String sqlStart) {
        this.sql = new StringBuilder(sqlStart);
        this.args = new ArrayList<>();
    }

    private SqlQuery(StringBuilder sql, ArrayList<String> args) {
        this.sql = sql;
        this.args = args;
    }

    public SqlQuery append(String text) {
        // Each piece gets a trailing space: append("SELECT *").append("FROM t") gives "SELECT *
        // FROM t ".
        this.sql.append(text).append(" ");
        return this;
    }

    public void appendFormat(String format, Object... args) {
        // Formatting uses the default locale, so %f may produce a comma as decimal separator.
        append(String.format(format, args));
    }

    public void addArg(String arg) {
        args.add(arg);
    }

    public String getSql() {
        return this.sql.toString();
    }

    public String[] getArgs() {
        // Returns a new array each call, in the order the arguments were added.
        return args.toArray(new String[args.size()]);
    }

    public String toString() {
        return "SQL: " + getSql() + "\nArgs: " + Arrays.toString(getArgs());
    }

    public SqlQuery append2(String text) {
        return append(text);
    }
}
