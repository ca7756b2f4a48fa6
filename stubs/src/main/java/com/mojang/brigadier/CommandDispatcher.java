// Stand-in for Brigadier's CommandDispatcher: registers command trees and runs typed lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(roots, new StringReader(input), source, new HashMap<>());
    }

    /**
     * Nodes that the source fails the requirement of are skipped as if absent. The first node
     * that matches a whole word goes on with its children after the space; one where the line
     * ends runs its command.
     */
    private int execute(List<ArgumentBuilder<S, ?>> nodes, StringReader reader, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        for (ArgumentBuilder<S, ?> node : nodes) {
            Map<String, Object> parsed = new HashMap<>(arguments);
            reader.setCursor(start);
            if (!node.getRequirement().test(source) || !node.parse(reader, parsed)) {
                continue;
            }
            if (!reader.canRead() && node.getCommand() != null) {
                return node.getCommand().run(new CommandContext<>(source, parsed));
            }
            if (reader.canRead() && reader.peek() == ' ') {
                reader.skip();
                return execute(node.getArguments(), reader, source, parsed);
            }
        }
        throw new CommandSyntaxException("Unknown or incomplete command: " + reader.getString().substring(0, start) + "<--[HERE]");
    }
}
