// Stand-in for Brigadier's CommandNode: a node of the command tree with named children.
package com.mojang.brigadier.tree;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public abstract String getName();

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    public void addChild(CommandNode<S> node) {
        children.putIfAbsent(node.getName(), node);
    }
}
