// Stand-in for Brigadier's CommandDispatcher (com.mojang.brigadier): parses a line into literals and arguments and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    @SuppressWarnings("unchecked")
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return (LiteralCommandNode<S>) root.getChild(built.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new LinkedHashMap<>();
        CommandNode<S> end = parseChildren(root, reader, source, args);
        if (end.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error", reader);
        }
        return end.getCommand().run(new CommandContext<>(source, args));
    }

    private CommandNode<S> parseChildren(CommandNode<S> parent, StringReader reader, S source,
                                         Map<String, Object> args) throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        for (CommandNode<S> child : relevant(parent, reader)) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> tried = new LinkedHashMap<>(args);
            try {
                if (child instanceof ArgumentCommandNode<S, ?> arg) tried.put(arg.getName(), arg.getType().parse(reader));
                else reader.readUnquotedString();
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader);
                }
                CommandNode<S> end = child;
                if (reader.canRead()) {
                    reader.skip();
                    CommandNode<S> next = child.getRedirect() != null ? child.getRedirect() : child;
                    end = parseChildren(next, reader, source, tried);
                }
                // The first usable child that parses wins, and later children are never tried;
                // Brigadier parses every relevant child and keeps the best result.
                args.putAll(tried);
                return end;
            } catch (CommandSyntaxException e) {
                if (error == null || e.getCursor() > error.getCursor()) error = e;
            }
        }
        reader.setCursor(start);
        if (error != null) throw error;
        throw new CommandSyntaxException(parent == root ? "Unknown or incomplete command, see below for error"
                : "Incorrect argument for command", reader);
    }

    private List<CommandNode<S>> relevant(CommandNode<S> parent, StringReader reader) {
        int start = reader.getCursor();
        String token = reader.readUnquotedString();
        reader.setCursor(start);
        List<CommandNode<S>> out = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (child instanceof LiteralCommandNode<S> lit && lit.getLiteral().equals(token)) return List.of(child);
            if (child instanceof ArgumentCommandNode) out.add(child);
        }
        return out;
    }
}
