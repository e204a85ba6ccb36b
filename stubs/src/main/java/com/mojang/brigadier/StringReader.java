// Stand-in for Brigadier's StringReader (com.mojang.brigadier).
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }
    public String getRemaining() { return string.substring(cursor); }

    /** Next token up to a space (or the end). */
    public String readUnquotedString() {
        // Stops only at a space or the end, so readInt, readFloat and readDouble get the whole
        // token; Brigadier's stops at any character other than digits, letters, _, -, . and +.
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        return string.substring(start, cursor);
    }

    public String readString() throws CommandSyntaxException {
        // Only a double quote opens a quoted string here, and a backslash escapes any character;
        // Brigadier also accepts single quotes and rejects other escapes.
        if (!canRead() || peek() != '"') return readUnquotedString();
        skip();
        StringBuilder sb = new StringBuilder();
        while (canRead()) {
            char c = string.charAt(cursor++);
            if (c == '\\' && canRead()) sb.append(string.charAt(cursor++));
            else if (c == '"') return sb.toString();
            else sb.append(c);
        }
        throw new CommandSyntaxException("Unclosed quoted string", this);
    }

    private String readNumber(String what) throws CommandSyntaxException {
        int start = cursor;
        String s = readUnquotedString();
        if (s.isEmpty()) { cursor = start; throw new CommandSyntaxException("Expected " + what, this); }
        return s;
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String s = readNumber("integer");
        try { return Integer.parseInt(s); }
        catch (NumberFormatException e) { cursor = start; throw new CommandSyntaxException("Invalid integer '" + s + "'", this); }
    }

    public float readFloat() throws CommandSyntaxException {
        int start = cursor;
        String s = readNumber("float");
        try { return Float.parseFloat(s); }
        catch (NumberFormatException e) { cursor = start; throw new CommandSyntaxException("Invalid float '" + s + "'", this); }
    }

    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        String s = readNumber("double");
        try { return Double.parseDouble(s); }
        catch (NumberFormatException e) { cursor = start; throw new CommandSyntaxException("Invalid double '" + s + "'", this); }
    }

    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        String s = readUnquotedString();
        if (s.equals("true")) return true;
        if (s.equals("false")) return false;
        cursor = start;
        throw new CommandSyntaxException("Invalid bool, expected true or false but found '" + s + "'", this);
    }
}
