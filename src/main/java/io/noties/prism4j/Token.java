package io.noties.prism4j;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A named token and the patterns that produce it, tried in this order. The patterns list can be changed.
 */
public record Token(@NotNull String name, @NotNull List<TokenPattern> patterns) {
}
