/*
 * Builds the JSX grammar from clones of javascript's tokens plus markup's tokens whose names
 * javascript lacks, then replaces the tag token's patterns with one greedy pattern that matches a
 * whole JSX tag. The tag's inside grammar points back at the jsx grammar, so spread attributes and
 * braced values are highlighted recursively. This is why it is built only after the jsx grammar
 * exists.
 */
package io.noties.prism4j.languages;

import io.noties.prism4j.Grammar;
import io.noties.prism4j.Prism4j;
import io.noties.prism4j.Token;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class Prism_jsx {

    private static final String SPACE = "(?:\\s|//.*(?!.)|/\\*(?:[^*]|\\*(?!/))*\\*/)";
    /**
     * Balanced braces nested at most three deep: {a{b{c}}} matches as one unit from its first
     * brace, but with a fourth level no match can start at the outer brace.
     */
    private static final String BRACES = "(?:\\{(?:\\{(?:\\{[^{}]*\\}|[^{}])*\\}|[^{}])*\\})";
    /**
     * Spread attribute such as {...props} or { ...{a: 1}}: a brace, optional separators, three
     * dots, then plain characters or BRACES groups up to the closing brace.
     */
    private static final String SPREAD = "(?:\\{" + SPACE + "*\\.{3}(?:[^{}]|" + BRACES + ")*\\})";

    @NotNull
    public static Grammar create(@NotNull Prism4j prism4j) {
        final Grammar javascript = prism4j.requireGrammar("javascript");
        final Grammar markup = prism4j.requireGrammar("markup");

        final List<Token> jsxTokens = new ArrayList<>();
        // Copy javascript tokens
        for (Token t : javascript.tokens()) {
            jsxTokens.add(GrammarUtils.clone(t));
        }
        // Copy markup tokens whose names javascript does not already define
        int index = 1; // in markup's order, right after javascript's comment
        // A markup token is skipped when the growing list already has its name, so javascript's
        // version wins and later duplicates within markup are dropped; inserted tokens come before
        // javascript's remaining ones and are tried before them.
        for (Token t : markup.tokens()) {
            if (!hasToken(jsxTokens, t.name())) {
                jsxTokens.add(index++, GrammarUtils.clone(t));
            }
        }

        final Grammar jsx = GrammarUtils.grammar("jsx", jsxTokens);

        // Find tag token to modify it
        final Token tagToken = findToken(jsx, "tag");

        // Without any token named tag, the merged grammar is returned with no JSX tag handling.
        if (tagToken != null) {
            // Whole JSX tag: name, attributes (plain, braced or spread) and optional self-closing slash
            final String tagPattern = "</?(?:[\\w.:-]+(?:" + SPACE + "+(?:[\\w.:$-]+(?:=(?:\"(?:\\\\[\\s\\S]|[^\\\\\"])*\"|'(?:\\\\[\\s\\S]|[^\\\\'])*'|[^\\s{'\"/>=]+|" + BRACES + "))?|" + SPREAD + "))*" + SPACE + "*/?)?>";

            // Clearing leaves this greedy pattern as the tag's only pattern; its inside rules need
            // the finished jsx grammar.
            tagToken.patterns().clear();
            tagToken.patterns().add(GrammarUtils.pattern(Pattern.compile(tagPattern), false, true, null, createTagInsideGrammar(javascript, jsx)));
        }

        return jsx;
    }

    private static Grammar createTagInsideGrammar(@NotNull Grammar javascript, @NotNull Grammar jsx) {
        final Token jsComment = findToken(javascript, "comment");

        // Inside a tag, a head like </Foo.Bar splits into punctuation, an optional namespace such
        // as svg:, and class-name for capitalized dotted names. script is listed before the
        // catch-all attr-name, so ={x} is claimed first. A quote in attr-value counts as
        // punctuation only when it does not follow a backslash, and the lookbehind flag keeps that
        // preceding character out of the token.
        return GrammarUtils.grammar("inside",
                GrammarUtils.token("tag",
                        GrammarUtils.pattern(Pattern.compile("^</?[^\\s>/]*"), false, false, null,
                                GrammarUtils.grammar("inside",
                                        GrammarUtils.token("punctuation", GrammarUtils.pattern(Pattern.compile("^</?"))),
                                        GrammarUtils.token("namespace", GrammarUtils.pattern(Pattern.compile("^[^\\s>/:]+:"))),
                                        GrammarUtils.token("class-name", GrammarUtils.pattern(Pattern.compile("^[A-Z]\\w*(?:\\.[A-Z]\\w*)*$")))))),
                GrammarUtils.token("spread",
                        GrammarUtils.pattern(Pattern.compile(SPREAD), false, false, null, jsx)),
                GrammarUtils.token("script",
                        GrammarUtils.pattern(Pattern.compile("=" + BRACES), false, false, "language-javascript",
                                GrammarUtils.grammar("inside",
                                        GrammarUtils.token("script-punctuation",
                                                GrammarUtils.pattern(Pattern.compile("^=(?=\\{)"), false, false, "punctuation")),
                                        GrammarUtils.token("rest",
                                                GrammarUtils.pattern(Pattern.compile("[\\s\\S]+"), false, false, null, jsx))))),
                GrammarUtils.token("attr-value",
                        GrammarUtils.pattern(Pattern.compile("=(?!\\{)(?:\"(?:\\\\[\\s\\S]|[^\\\\\"])*\"|'(?:\\\\[\\s\\S]|[^\\\\'])*'|[^\\s'\">]+)"), false, false, null,
                                GrammarUtils.grammar("inside",
                                        GrammarUtils.token("punctuation",
                                                GrammarUtils.pattern(Pattern.compile("^=")),
                                                GrammarUtils.pattern(Pattern.compile("(^|[^\\\\])[\"']"), true))))),
                GrammarUtils.token("punctuation", GrammarUtils.pattern(Pattern.compile("/?>"))),
                GrammarUtils.token("attr-name",
                        GrammarUtils.pattern(Pattern.compile("[^\\s>/]+"), false, false, null,
                                GrammarUtils.grammar("inside",
                                        GrammarUtils.token("namespace", GrammarUtils.pattern(Pattern.compile("^[^\\s>/:]+:")))))),
                // Reuse the javascript comment token when present, otherwise a basic one
                jsComment != null
                        ? GrammarUtils.clone(jsComment)
                        : GrammarUtils.token("comment", GrammarUtils.pattern(Pattern.compile("/\\*[\\s\\S]*?\\*/|//.*")))
        );
    }

    // Helper to check for token
    private static boolean hasToken(@NotNull List<Token> tokens, @NotNull String name) {
        for (Token t : tokens) {
            if (name.equals(t.name())) return true;
        }
        return false;
    }

    private static Token findToken(@NotNull Grammar grammar, @NotNull String name) {
        for (Token t : grammar.tokens()) {
            if (name.equals(t.name())) return t;
        }
        return null;
    }
}
