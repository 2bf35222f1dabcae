/*
 * Builds the Prism4j grammar for Mermaid diagram text, covering comments, style lines, arrows and
 * their labels, node text, strings, annotations, keywords and operators. Two nested grammars are
 * built first and attached as the inside of the style and inter-arrow-label tokens, so those
 * matches are split into smaller tokens. Arrow and keyword tokens each take several patterns, one
 * for each family of diagram syntax.
 */
package io.noties.prism4j.languages;

import io.noties.prism4j.Grammar;
import io.noties.prism4j.Prism4j;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

import static io.noties.prism4j.languages.GrammarUtils.grammar;
import static io.noties.prism4j.languages.GrammarUtils.pattern;
import static io.noties.prism4j.languages.GrammarUtils.token;
import static java.util.regex.Pattern.compile;

@SuppressWarnings({"unused", "UnnecessaryLocalVariable", "SpellCheckingInspection", "RedundantSuppression"})
public class Prism_mermaid {
    @NotNull
    public static Grammar create(@NotNull Prism4j prism4j) {
        // Splits a style body. For "style A fill:#f9f;" the style token's group 1 takes "style A
        // ", and the body "fill:#f9f" stops before the trailing ";" because the body must end in a
        // character that is neither whitespace nor ";". Here "fill" becomes property and ":"
        // becomes operator.
        final Grammar styleInside = grammar("inside",
            token("property", pattern(compile("\\b\\w[\\w-]*(?=[ \\t]*:)"))),
            token("operator", pattern(compile(":"))),
            token("punctuation", pattern(compile(",")))
        );
        // Splits a label written inside an arrow, such as the "-- text -->" in "A -- text --> B".
        // Without MULTILINE, "$" and "^" refer to the ends of the matched text. The arrow pattern
        // takes the closing "-->", the label's group 1 skips the two opening characters and the
        // blanks after them so that "text" is the label, and arrow-head takes the leading "--".
        // Because of the greedy [\s\S]*\S, the label pattern by itself would run on through the
        // closing arrow.
        final Grammar arrowLabelInside = grammar("inside",
            token("arrow", pattern(compile("(?:\\.+->?|--+[->]|==+[=>])$"),
                false, false, "operator")),
            token("label", pattern(compile("^([\\s\\S]{2}[ \\t]*)\\S(?:[\\s\\S]*\\S)?"),
                true, false, "property")),
            token("arrow-head", pattern(compile("^\\S+"),
                false, false, "operator"))
        );
        // In the first keyword pattern, the lookahead (?![\w$-]) keeps "graph" from matching
        // inside "graphs". It also makes the "stateDiagram" alternative fail on "stateDiagram-v2",
        // which then matches as a whole. The second pattern is case-insensitive, while the first
        // is not.
        return grammar("mermaid",
            token("comment", pattern(compile("%%.*"),
                false, true)),
            token("style", pattern(compile("^([ \\t]*(?:classDef|linkStyle|style)[ \\t]+[\\w$-]+[ \\t]+)\\w.*[^\\s;]", Pattern.MULTILINE),
                true, false, null, styleInside)),
            // flowchart
            token("inter-arrow-label", pattern(compile("([^<>ox.=-])(?:-[-.]|==)(?![<>ox.=-])[ \\t]*(?:\"[^\"\\r\\n]*\"|[^\\s\".=-](?:[^\\r\\n.=-]*[^\\s.=-])?)[ \\t]*(?:\\.+->?|--+[->]|==+[=>])(?![<>ox.=-])"),
                true, true, null, arrowLabelInside)),
            // arrows
            token("arrow", pattern(compile("(^|[^{}|o.-])[|}][|o](?:--|\\.\\.)[|o][|{](?![{}|o.-])"),
                    true, false, "operator"),
                pattern(compile("(^|[^<>ox.=-])(?:[<ox](?:==+|--+|-\\.*-)[>ox]?|(?:==+|--+|-\\.*-)[>ox]|===+|---+|-\\.+-)(?![<>ox.=-])"),
                    true, false, "operator"),
                pattern(compile("(^|[^<>()x-])(?:--?(?:>>|[x>)])(?![<>()x])|(?:<<|[x<(])--?(?!-))"),
                    true, false, "operator"),
                pattern(compile("(^|[^<>|*o.-])(?:[*o]--|--[*o]|<\\|?(?:--|\\.\\.)|(?:--|\\.\\.)\\|?>|--|\\.\\.)(?![<>|*o.-])"),
                    true, false, "operator")),
            // flowchart
            token("label", pattern(compile("(^|[^|<])\\|(?:[^\\r\\n\"|]|\"[^\"\\r\\n]*\")+\\|"),
                true, true, "property")),
            token("text", pattern(compile("(?:[(\\[{]+|\\b>)(?:[^\\r\\n\"()\\[\\]{}]|\"[^\"\\r\\n]*\")+(?:[)\\]}]+|>)"),
                false, false, "string")),
            token("string", pattern(compile("\"[^\"\\r\\n]*\""),
                false, true)),
            token("annotation", pattern(compile("<<(?:abstract|choice|enumeration|fork|interface|join|service)>>|\\[\\[(?:choice|fork|join)\\]\\]", Pattern.CASE_INSENSITIVE),
                false, false, "important")),
            token("keyword", pattern(compile("(^[ \\t]*)(?:action|callback|class|classDef|classDiagram|click|direction|erDiagram|flowchart|gantt|gitGraph|graph|journey|link|linkStyle|pie|requirementDiagram|sequenceDiagram|stateDiagram|stateDiagram-v2|style|subgraph)(?![\\w$-])", Pattern.MULTILINE),
                    true, true),
                pattern(compile("(^[ \\t]*)(?:activate|alt|and|as|autonumber|deactivate|else|end(?:[ \\t]+note)?|loop|opt|par|participant|rect|state|note[ \\t]+(?:over|(?:left|right)[ \\t]+of))(?![\\w$-])", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE),
                    true, true)
            ),
            // other
            token("entity", pattern(compile("#[a-z0-9]+;"))),
            token("operator", pattern(compile("(\\w[ \\t]*)&(?=[ \\t]*\\w)|:::|:"),
                true)),
            token("punctuation", pattern(compile("[(){};]")))
        );
    }
}
