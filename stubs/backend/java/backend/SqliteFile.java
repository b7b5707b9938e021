/*
 * Stand-in for the event backend's database builder: the backend hands the app its schedule and
 * attendee databases as SQLite files. This writes such a file in SQLite's own format (tables only,
 * 64 KiB pages, no overflow pages) from CREATE TABLE statements and rows, with plain Java.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SqliteFile {

    private static final int PAGE = 65536;

    /** One table: its CREATE statement and its rows, each in the order of the columns. */
    record Table(String name, String sql, List<Object[]> rows) {
    }

    private final List<byte[]> pages = new ArrayList<>();

    /** The column names of a CREATE TABLE statement, constraints left out. */
    static List<String> columns(String createSql) {
        String body = createSql.substring(createSql.indexOf('(') + 1, createSql.lastIndexOf(')'));
        List<String> names = new ArrayList<>();
        int depth = 0;
        StringBuilder part = new StringBuilder();
        for (char c : (body + ",").toCharArray()) {
            if (c == '(') depth++;
            if (c == ')') depth--;
            if (c == ',' && depth == 0) {
                String name = part.toString().trim().split("\\s+")[0].replaceAll("[`'\"\\[\\]]", "");
                if (!name.isEmpty() && !name.matches("(?i)primary|unique|foreign|check|constraint")) names.add(name);
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        return names;
    }

    static String tableName(String createSql) {
        Matcher m = Pattern.compile("(?i)create\\s+table\\s+(?:if\\s+not\\s+exists\\s+)?[`'\"]?(\\w+)").matcher(createSql);
        if (!m.find()) throw new IllegalArgumentException("not a CREATE TABLE: " + createSql);
        return m.group(1);
    }

    /** The whole database file holding the given tables. */
    static byte[] build(List<Table> tables, int userVersion) {
        SqliteFile file = new SqliteFile();
        file.pages.add(null); // page 1: the schema, written last
        List<Object[]> master = new ArrayList<>();
        for (Table table : tables) {
            int root = file.tree(table.rows());
            master.add(new Object[]{"table", table.name(), table.name(), (long) root, table.sql()});
        }
        List<byte[]> cells = cells(master);
        if (cells.stream().mapToInt(c -> c.length + 2).sum() > PAGE - 108) {
            throw new IllegalStateException("schema does not fit on the first page");
        }
        file.pages.set(0, leaf(cells, 100));
        byte[] first = file.pages.get(0);
        byte[] header = header(file.pages.size(), userVersion);
        System.arraycopy(header, 0, first, 0, header.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream(PAGE * file.pages.size());
        for (byte[] page : file.pages) out.writeBytes(page);
        return out.toByteArray();
    }

    /** Writes a table b-tree of the rows (rowids 1..n) and gives its root page number. */
    private int tree(List<Object[]> rows) {
        List<byte[]> cells = cells(rows);
        List<int[]> level = new ArrayList<>(); // {page number, largest rowid}
        List<byte[]> current = new ArrayList<>();
        int used = 8;
        long rowid = 0;
        for (byte[] cell : cells) {
            if (used + cell.length + 2 > PAGE && !current.isEmpty()) {
                level.add(new int[]{add(leaf(current, 0)), (int) rowid});
                current = new ArrayList<>();
                used = 8;
            }
            current.add(cell);
            used += cell.length + 2;
            rowid++;
        }
        level.add(new int[]{add(leaf(current, 0)), (int) rowid});
        while (level.size() > 1) {
            List<int[]> upper = new ArrayList<>();
            for (int i = 0; i < level.size(); i += 4000) {
                List<int[]> children = level.subList(i, Math.min(level.size(), i + 4000));
                upper.add(new int[]{add(interior(children)), children.get(children.size() - 1)[1]});
            }
            level = upper;
        }
        return level.get(0)[0];
    }

    private int add(byte[] page) {
        pages.add(page);
        return pages.size();
    }

    private static List<byte[]> cells(List<Object[]> rows) {
        List<byte[]> cells = new ArrayList<>();
        long rowid = 1;
        for (Object[] row : rows) {
            byte[] record = record(row);
            if (record.length > PAGE - 35) throw new IllegalStateException("row too long for a page");
            ByteArrayOutputStream cell = new ByteArrayOutputStream();
            varint(cell, record.length);
            varint(cell, rowid++);
            cell.writeBytes(record);
            cells.add(cell.toByteArray());
        }
        return cells;
    }

    private static byte[] leaf(List<byte[]> cells, int offset) {
        byte[] page = new byte[PAGE];
        page[offset] = 0x0D;
        put16(page, offset + 3, cells.size());
        int end = PAGE;
        int pointer = offset + 8;
        for (byte[] cell : cells) {
            end -= cell.length;
            System.arraycopy(cell, 0, page, end, cell.length);
            put16(page, pointer, end);
            pointer += 2;
        }
        put16(page, offset + 5, end == PAGE ? 0 : end);
        return page;
    }

    private static byte[] interior(List<int[]> children) {
        byte[] page = new byte[PAGE];
        page[0] = 0x05;
        put16(page, 3, children.size() - 1);
        put32(page, 8, children.get(children.size() - 1)[0]);
        int end = PAGE;
        int pointer = 12;
        for (int[] child : children.subList(0, children.size() - 1)) {
            ByteArrayOutputStream cell = new ByteArrayOutputStream();
            cell.writeBytes(new byte[]{(byte) (child[0] >>> 24), (byte) (child[0] >>> 16), (byte) (child[0] >>> 8), (byte) child[0]});
            varint(cell, child[1]);
            byte[] bytes = cell.toByteArray();
            end -= bytes.length;
            System.arraycopy(bytes, 0, page, end, bytes.length);
            put16(page, pointer, end);
            pointer += 2;
        }
        put16(page, 5, end == PAGE ? 0 : end);
        return page;
    }

    /** A record: header of serial types, then the values (NULL, integer, real, text). */
    private static byte[] record(Object[] values) {
        ByteArrayOutputStream types = new ByteArrayOutputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Object value : values) {
            if (value == null) {
                varint(types, 0);
            } else if (value instanceof Boolean b) {
                varint(types, b ? 9 : 8);
            } else if (value instanceof Long || value instanceof Integer) {
                long v = ((Number) value).longValue();
                if (v == 0 || v == 1) {
                    varint(types, v == 0 ? 8 : 9);
                } else {
                    boolean small = v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE;
                    varint(types, small ? 4 : 6);
                    for (int shift = small ? 24 : 56; shift >= 0; shift -= 8) body.write((int) (v >>> shift));
                }
            } else if (value instanceof Number n) {
                varint(types, 7);
                long bits = Double.doubleToLongBits(n.doubleValue());
                for (int shift = 56; shift >= 0; shift -= 8) body.write((int) (bits >>> shift));
            } else {
                byte[] text = value.toString().getBytes(StandardCharsets.UTF_8);
                varint(types, 13 + 2L * text.length);
                body.writeBytes(text);
            }
        }
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        int headerSize = types.size() + 1;
        if (headerSize > 127) headerSize++;
        if (headerSize > 16383) headerSize++;
        varint(record, headerSize);
        record.writeBytes(types.toByteArray());
        record.writeBytes(body.toByteArray());
        return record.toByteArray();
    }

    private static byte[] header(int pageCount, int userVersion) {
        byte[] h = new byte[100];
        byte[] magic = "SQLite format 3\0".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(magic, 0, h, 0, magic.length);
        put16(h, 16, 1); // 65536
        h[18] = 1;
        h[19] = 1;
        h[21] = 64;
        h[22] = 32;
        h[23] = 32;
        put32(h, 24, 1);
        put32(h, 28, pageCount);
        put32(h, 40, 1);
        put32(h, 44, 4);
        put32(h, 56, 1);
        put32(h, 60, userVersion);
        put32(h, 92, 1);
        put32(h, 96, 3045000);
        return h;
    }

    private static void varint(ByteArrayOutputStream out, long value) {
        int n = 1;
        while (n < 9 && (value >>> (7 * n)) != 0) n++;
        for (int i = n - 1; i > 0; i--) out.write((int) ((value >>> (7 * i)) & 0x7F) | 0x80);
        out.write((int) (value & 0x7F));
    }

    private static void put16(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 8);
        b[at + 1] = (byte) v;
    }

    private static void put32(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }
}
