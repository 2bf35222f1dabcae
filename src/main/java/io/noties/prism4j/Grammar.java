package io.noties.prism4j;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A language (or an inside grammar): its tokens, tried in this order.
 */
public record Grammar(@NotNull String name, @NotNull List<Token> tokens) {
}
