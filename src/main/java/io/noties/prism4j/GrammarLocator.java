package io.noties.prism4j;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the grammar of a language by its name.
 */
public interface GrammarLocator {

    /**
     * @return the grammar named {@code name}, or null when the language is unknown
     */
    @Nullable
    Grammar grammar(@NotNull Prism4j prism4j, @NotNull String name);
}
