// Stand-in for Brigadier: CommandDispatcher (registers the tree, parses and executes).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        // Only the single chosen command runs, and its value is returned as is; the public execute
        // also follows redirects and forks and reports each result to a ResultConsumer.
        StringReader reader = parse.reader();
        String input = reader.getString();
        if (reader.canRead()) {
            if (parse.exceptions().size() == 1) throw parse.exceptions().values().iterator().next();
            if (parse.context().getNodes().isEmpty()) throw new CommandSyntaxException("Unknown command", input, reader.getCursor());
            throw new CommandSyntaxException("Incorrect argument for command", input, reader.getCursor());
        }
        Command<S> command = parse.context().getCommand();
        if (command == null) throw new CommandSyntaxException("Unknown command", input, reader.getCursor());
        return command.run(parse.context().build(input));
    }

    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, new StringReader(command), new CommandContextBuilder<>(source, command));
    }

    /** Tries each relevant child; prefers a parse that used the whole input, then one without errors. */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> contextSoFar) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        int cursor = original.getCursor();
        // Children are never filtered by requirement in this stub; the public dispatcher skips
        // nodes the source cannot use.
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(original);
            try {
                // Only CommandSyntaxException is caught, so a RuntimeException from a child's
                // parse escapes; the public dispatcher wraps it in a CommandSyntaxException.
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            reader.getString(), reader.getCursor());
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            context.withCommand(child.getCommand());
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }
        if (!potentials.isEmpty()) {
            potentials.sort((a, b) -> {
                if (a.reader().canRead() != b.reader().canRead()) return a.reader().canRead() ? 1 : -1;
                return Boolean.compare(!a.exceptions().isEmpty(), !b.exceptions().isEmpty());
            });
            return potentials.get(0);
        }
        StringReader reader = new StringReader(original);
        reader.setCursor(cursor);
        return new ParseResults<>(contextSoFar, reader, errors);
    }
}
