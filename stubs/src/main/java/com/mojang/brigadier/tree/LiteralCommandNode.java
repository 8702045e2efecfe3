// Stand-in for Brigadier: LiteralCommandNode (matches one fixed word).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command) {
        super(command);
        this.literal = literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    @Override
    public void parse(StringReader reader, CommandContextBuilder<S> context) throws CommandSyntaxException {
        int start = reader.getCursor();
        String s = reader.getString();
        if (s.startsWith(literal, start) && (start + literal.length() == s.length() || s.charAt(start + literal.length()) == ' ')) {
            reader.setCursor(start + literal.length());
            context.withNode(this, start, reader.getCursor());
            return;
        }
        // Brigadier raises its built-in literalIncorrect error here, but this stub builds its own
        // exception from the message, input and cursor.
        throw new CommandSyntaxException("Expected literal " + literal, s, start);
    }
}
