// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    /**
     * Brigadier's reader takes only the string and starts at 0. This one starts at the given
     * cursor.
     */
    public StringReader(String string, int cursor) {
        this.string = string;
        this.cursor = cursor;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public int readInt() throws CommandSyntaxException {
        String n = readNumber();
        if (n.isEmpty()) throw error("Expected integer");
        try {
            return Integer.parseInt(n);
        } catch (NumberFormatException e) {
            cursor -= n.length();
            throw error("Invalid integer '" + n + "'");
        }
    }

    public double readDouble() throws CommandSyntaxException {
        String n = readNumber();
        if (n.isEmpty()) throw error("Expected double");
        try {
            return Double.parseDouble(n);
        } catch (NumberFormatException e) {
            cursor -= n.length();
            throw error("Invalid double '" + n + "'");
        }
    }

    private String readNumber() {
        int start = cursor;
        while (canRead() && (peek() >= '0' && peek() <= '9' || peek() == '.' || peek() == '-')) cursor++;
        return string.substring(start, cursor);
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) cursor++;
        return string.substring(start, cursor);
    }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message, string, cursor);
    }
}
