package io.noties.prism4j;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Text matched by a token: {@code type} is the token's name, {@code text} the matched text and
 * {@code children} that text tokenized again with the pattern's inside grammar (else one {@link Text}).
 */
public record Syntax(
        @NotNull String type,
        @Nullable String alias,
        @NotNull List<Node> children,
        @NotNull String text) implements Node {
}
