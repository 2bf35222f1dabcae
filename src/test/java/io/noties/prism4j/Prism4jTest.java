/*
 * Unit tests of Prism4j itself: greedy matching across claimed pieces with a two-token test
 * grammar, and the contrast between a null result and an exception for an unknown language.
 * Flattening reuses LanguagesTest.syntax.
 */
package io.noties.prism4j;

import io.noties.prism4j.languages.DefaultGrammarLocator;

import java.util.List;

import org.junit.jupiter.api.Test;

import static io.noties.prism4j.languages.GrammarUtils.grammar;
import static io.noties.prism4j.languages.GrammarUtils.pattern;
import static io.noties.prism4j.languages.GrammarUtils.token;
import static java.util.regex.Pattern.compile;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class Prism4jTest {

    private final Prism4j prism4j = new Prism4j(new DefaultGrammarLocator());

    @Test
    void greedyMatches() {
        // String is tried before comment, so the comment can only win by taking in the string node
        // during its own greedy pass.
        final Grammar grammar = grammar("test",
                token("string", pattern(compile("'[^']*'"), false, true)),
                token("comment", pattern(compile("/\\*[\\s\\S]*?\\*/"), false, true)));
        // the string first claims "'x */ '"; the comment takes it in and leaves " 'y'" to be matched again
        assertEquals(List.of("comment: /* 'x */", "string: 'y'"),
                LanguagesTest.syntax(prism4j.tokenize("/* 'x */ 'y'", grammar)));
        // a greedy match that would start inside a claimed piece is not taken
        assertEquals(List.of("string: '/* x'"),
                LanguagesTest.syntax(prism4j.tokenize("a '/* x' b */", grammar)));
    }

    @Test
    void unknownLanguage() {
        // grammar passes on the locator's null, while requireGrammar turns it into an
        // IllegalStateException naming the language.
        assertNull(prism4j.grammar("nope"));
        assertTrue(assertThrows(IllegalStateException.class, () -> prism4j.requireGrammar("nope"))
                .getMessage().contains("nope"));
    }
}
