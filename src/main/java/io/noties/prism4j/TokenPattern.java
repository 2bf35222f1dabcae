package io.noties.prism4j;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One pattern of a token.
 *
 * @param lookbehind capture group 1, when it matched, is context that stays outside the match
 * @param greedy     matched against the whole text, so a match may run across pieces already claimed
 * @param alias      carried along on the {@link Syntax} node
 * @param inside     the grammar that the matched text is tokenized with, if any
 */
public record TokenPattern(
        @NotNull Pattern regex,
        boolean lookbehind,
        boolean greedy,
        @Nullable String alias,
        @Nullable Grammar inside) {
}
