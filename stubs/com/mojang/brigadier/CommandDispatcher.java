// Stand-in of Brigadier, not the real library: registers command trees and runs typed lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Returns the builder it was given, where Brigadier builds the tree and returns its
     * LiteralCommandNode; this stub keeps the builders and walks them on each execute.
     */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
        return command;
    }

    /**
     * Walks the tree word by word, literals before arguments, and runs the command of the last
     * node reached. Unknown or incomplete input, and a bad argument, throw.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandContext<S> context = new CommandContext<>(source);
        List<ArgumentBuilder<S, ?>> nodes = roots;
        Command<S> command = null;
        while (reader.canRead()) {
            int start = reader.getCursor();
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException failure = null;
            for (ArgumentBuilder<S, ?> node : nodes.stream()
                    .sorted(Comparator.comparing(node -> !(node instanceof LiteralArgumentBuilder)))
                    .toList()) {
                if (!node.getRequirement().test(source)) {
                    continue;
                }
                reader.setCursor(start);
                try {
                    if (node.parse(reader, context)) {
                        next = node;
                        break;
                    }
                } catch (CommandSyntaxException exception) {
                    failure = exception;
                }
            }
            if (next == null) {
                throw failure != null ? failure : new CommandSyntaxException("Unknown or incomplete command: " + input);
            }
            if (reader.canRead()) {
                reader.skip(1);
            }
            command = next.getCommand();
            nodes = next.getArguments();
        }
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return command.run(context);
    }
}
