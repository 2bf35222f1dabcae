/*
 * Maps each supported language name to a newly built grammar, passing along the Prism4j instance.
 * An unsupported name yields null, which Prism4j.requireGrammar turns into IllegalStateException.
 */
package io.noties.prism4j.languages;

import io.noties.prism4j.Grammar;
import io.noties.prism4j.GrammarLocator;
import io.noties.prism4j.Prism4j;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The languages of this library, by name.
 */
public class DefaultGrammarLocator implements GrammarLocator {

    @Nullable
    @Override
    public Grammar grammar(@NotNull Prism4j prism4j, @NotNull String name) {
        // Names are matched exactly and case-sensitively.
        return switch (name) {
            case "javascript" -> Prism_javascript.create(prism4j);
            case "jsx" -> Prism_jsx.create(prism4j);
            case "just" -> Prism_just.create(prism4j);
            case "log" -> Prism_log.create(prism4j);
            case "markup" -> Prism_markup.create(prism4j);
            case "mermaid" -> Prism_mermaid.create(prism4j);
            default -> null;
        };
    }
}
