package io.noties.prism4j;

/**
 * A piece of tokenized text: either {@link Text} or {@link Syntax}.
 */
public interface Node {
}
