package io.noties.prism4j;

import org.jetbrains.annotations.NotNull;

/**
 * Text that no token claimed.
 */
public record Text(@NotNull String literal) implements Node {
}
