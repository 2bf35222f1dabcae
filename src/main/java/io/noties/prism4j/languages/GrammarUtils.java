/*
 * Static factories the language classes use to build Grammar, Token and TokenPattern records. The
 * shorter pattern overloads each pass a default to the next: no lookbehind, not greedy, no alias
 * and no inside grammar.
 */
package io.noties.prism4j.languages;

import io.noties.prism4j.Grammar;
import io.noties.prism4j.Token;
import io.noties.prism4j.TokenPattern;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the grammars of the languages.
 */
public final class GrammarUtils {

    @NotNull
    public static Grammar grammar(@NotNull String name, @NotNull Token... tokens) {
        // Arrays.asList gives a fixed-size list backed by the varargs array, so a grammar's tokens
        // cannot be added or removed.
        return grammar(name, Arrays.asList(tokens));
    }

    @NotNull
    public static Grammar grammar(@NotNull String name, @NotNull List<Token> tokens) {
        return new Grammar(name, tokens);
    }

    @NotNull
    public static Token token(@NotNull String name, @NotNull TokenPattern... patterns) {
        // Patterns go into an ArrayList so the token's list can be changed later, as Token's
        // contract allows.
        return new Token(name, new ArrayList<>(Arrays.asList(patterns)));
    }

    @NotNull
    public static TokenPattern pattern(@NotNull Pattern regex) {
        return pattern(regex, false);
    }

    @NotNull
    public static TokenPattern pattern(@NotNull Pattern regex, boolean lookbehind) {
        return pattern(regex, lookbehind, false);
    }

    @NotNull
    public static TokenPattern pattern(@NotNull Pattern regex, boolean lookbehind, boolean greedy) {
        return pattern(regex, lookbehind, greedy, null);
    }

    @NotNull
    public static TokenPattern pattern(@NotNull Pattern regex, boolean lookbehind, boolean greedy, @Nullable String alias) {
        return pattern(regex, lookbehind, greedy, alias, null);
    }

    @NotNull
    public static TokenPattern pattern(
            @NotNull Pattern regex,
            boolean lookbehind,
            boolean greedy,
            @Nullable String alias,
            @Nullable Grammar inside) {
        return new TokenPattern(regex, lookbehind, greedy, alias, inside);
    }

    /**
     * @return a copy of the token whose patterns list can be changed without touching the original's
     */
    @NotNull
    public static Token clone(@NotNull Token token) {
        // The new list holds the same TokenPattern objects, which Prism4j compares by identity
        // during a rematch.
        return new Token(token.name(), new ArrayList<>(token.patterns()));
    }

    /**
     * Only the static methods are meant to be used.
     */
    private GrammarUtils() {
    }
}
