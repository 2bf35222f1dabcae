/*
 * JUnit tests that tokenize sample text in each bundled language through a shared Prism4j with the
 * default locator. Results are flattened into "type (alias): text" strings, parents before
 * children. Most checks only require the listed entries to be present, so extra tokens do not fail
 * them.
 */
package io.noties.prism4j;

import io.noties.prism4j.languages.DefaultGrammarLocator;
import io.noties.prism4j.languages.GrammarUtils;
import io.noties.prism4j.languages.Prism_log;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static java.util.regex.Pattern.compile;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LanguagesTest {

    /**
     * Prism4j holds only its locator, so sharing it carries no state from one test to the next.
     */
    private static final Prism4j PRISM4J = new Prism4j(new DefaultGrammarLocator());

    // every syntax node, depth first, as "type (alias): text"
    static List<String> syntax(List<Node> nodes) {
        final List<String> out = new ArrayList<>();
        for (Node node : nodes) {
            if (node instanceof Syntax s) {
                out.add(s.type() + (s.alias() != null ? " (" + s.alias() + ")" : "") + ": " + s.text());
                out.addAll(syntax(s.children()));
            }
        }
        return out;
    }

    private static List<String> tokenize(String language, String text) {
        return syntax(PRISM4J.tokenize(text, PRISM4J.requireGrammar(language)));
    }

    private static void assertHas(List<String> tokens, String... expected) {
        for (String e : expected) {
            // The message is built only on failure and shows the full token list.
            assertTrue(tokens.contains(e), () -> e + " not in " + tokens);
        }
    }

    @Test
    void log() {
        final String trace = "java.lang.IllegalStateException: bad \"quoted\" state\n"
                + "\tat com.example.Foo.bar(Foo.java:10)";
        // One log line with a date, a time, a level, a URL, an IP address and a Windows path,
        // followed by an exception whose whole text is expected as one javastacktrace node.
        final List<String> tokens = tokenize("log", "2024-03-01 12:00:03 ERROR request failed https://example.com/a"
                + " from 10.0.0.7 in C:\\data\\x.log\n" + trace + "\n");
        assertHas(tokens, "date (number): 2024-03-01", "time (number): 12:00:03", "level (error important): ERROR",
                "url: https://example.com/a", "ip-address (constant): 10.0.0.7", "file-path (string): C:\\data\\x.log",
                "exception (javastacktrace): " + trace, "keyword: at", "function: bar");
        // The quotes in the exception message must not yield a string token anywhere in the tree.
        assertTrue(tokens.stream().noneMatch(t -> t.startsWith("string")), tokens::toString);
    }

    @Test
    void logUsesTheLocatorsJavastacktrace() {
        // This locator knows only javastacktrace, and the log grammar is created directly, so it
        // must get its exception grammar from the Prism4j it is given.
        final Grammar trace = GrammarUtils.grammar("javastacktrace", GrammarUtils.token("frame", GrammarUtils.pattern(compile("at .+"))));
        final Prism4j prism4j = new Prism4j((p, name) -> name.equals("javastacktrace") ? trace : null);
        assertHas(syntax(prism4j.tokenize("x.FooException: y\n at a.b(C.java)", Prism_log.create(prism4j))),
                "frame: at a.b(C.java)");
    }

    @Test
    void just() {
        // Covers a comment, a setting, an attribute, an interpolation and recipe lines prefixed by
        // @ and -, whose line-prefix tokens include the four-space indent.
        final List<String> tokens = tokenize("just", "# build\nset shell := [\"bash\", \"-c\"]\n\n[private]\n"
                + "hello:\n    echo {{name}}\n    @echo quiet\n    -rm out\n");
        assertHas(tokens, "comment: # build", "setting: set shell", "attribute: [private]", "interpolation: {{name}}",
                "line-prefix (operator):     @", "line-prefix (operator):     -");
    }

    @Test
    void mermaid() {
        // Covers a comment, the graph keyword, node text, an arrow, a piped label, a label between
        // arrow parts, the ::: operator and a classDef style.
        final List<String> tokens = tokenize("mermaid", "%% flow\ngraph TD\n    A[Start] -->|go| B\n"
                + "    B -- yes --> C\n    C:::done\n    classDef done fill:#9f6\n");
        assertHas(tokens, "comment: %% flow", "keyword: graph", "text (string): [Start]", "arrow (operator): -->",
                "label (property): |go|", "inter-arrow-label: -- yes -->", "operator: :::", "style: fill:#9f6");
    }

    @Test
    void jsx() {
        // The first line puts tags inside a // comment; the check below requires one comment node
        // with a single Text child, so no tag is found there.
        final List<Node> nodes = PRISM4J.tokenize("// <b>note</b>\n"
                        + "const App = () => <Button onClick={() => go(1)} {...rest}>Hi {ok && <b>x</b>}</Button>;",
                PRISM4J.requireGrammar("jsx"));
        assertEquals(new Syntax("comment", null, List.of(new Text("// <b>note</b>")), "// <b>note</b>"), nodes.get(0));
        final List<String> tokens = syntax(nodes);
        // The script entry and its rest, function and number entries show that the attribute
        // expression is tokenized as JavaScript, down to the call go(1).
        assertHas(tokens, "keyword: const", "operator: =>", "tag: <Button onClick={() => go(1)} {...rest}>",
                "class-name: Button", "attr-name: onClick", "script (language-javascript): ={() => go(1)}",
                "rest: {() => go(1)}", "function: go", "number: 1", "spread: {...rest}",
                "tag: </Button>", "tag: <b>", "tag: </b>");
    }

    @Test
    void markupAndJavascript() {
        assertHas(tokenize("markup", "<p class=\"a\">x &amp; y</p>"),
                "tag: <p class=\"a\">", "attr-name: class", "attr-value: =\"a\"", "entity (named-entity): &amp;");
        // assertEquals requires exactly these JavaScript tokens in this order, so any extra or
        // missing token fails.
        assertEquals(List.of("keyword: let", "operator: =", "string: 'a'", "punctuation: ;", "comment: // c"),
                tokenize("javascript", "let s = 'a'; // c"));
    }
}
