/*
 * Builds the JavaScript grammar. Comments, template strings and strings are greedy and come first,
 * so keywords, numbers and operators cannot match inside them. The comment patterns use
 * lookbehind, so the character before the marker stays outside the match. The prism4j argument is
 * not used here.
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

@SuppressWarnings({"unused", "SpellCheckingInspection", "RedundantSuppression"})
public class Prism_javascript {

    @NotNull
    public static Grammar create(@NotNull Prism4j prism4j) {
        // In "let s = 'a'; // c", the comment is found first, leaving its group 1 space as text;
        // the string then claims 'a', and keyword, operator and punctuation split what remains.
        // The function token takes a name only when a lookahead sees an opening parenthesis,
        // directly or after .apply, .bind or .call, so the parenthesis stays for punctuation.
        return grammar("javascript",
            token("comment",
                pattern(compile("(^|[^\\\\])/\\*[\\s\\S]*?(?:\\*/|$)"), true, true),
                pattern(compile("(^|[^\\\\:])//.*"), true, true)),
            token("template-string", pattern(compile("`(?:\\\\[\\s\\S]|\\$\\{(?:[^{}]|\\{(?:[^{}]|\\{[^}]*\\})*\\})+\\}|(?!\\$\\{)[^\\\\`])*`"), false, true)),
            token("string", pattern(compile("([\"'])(?:\\\\(?:\\r\\n|[\\s\\S])|(?!\\1)[^\\\\\\r\\n])*\\1"), false, true)),
            token("keyword", pattern(compile("\\b(?:as|async|await|break|case|catch|class|const|continue|debugger|default|delete|do|else|enum|export|extends|finally|for|from|function|get|if|implements|import|in|instanceof|interface|let|new|null|of|package|private|protected|public|return|set|static|super|switch|this|throw|try|typeof|undefined|var|void|while|with|yield)\\b"))),
            token("boolean", pattern(compile("\\b(?:false|true)\\b"))),
            token("function", pattern(compile("#?[_$a-zA-Z\\u00A0-\\uFFFF][$\\w\\u00A0-\\uFFFF]*(?=\\s*(?:\\.\\s*(?:apply|bind|call)\\s*)?\\()"))),
            token("number", pattern(compile("\\b(?:0[xX][\\dA-Fa-f]+|0[bB][01]+|0[oO][0-7]+)n?\\b|(?:\\b\\d+(?:\\.\\d*)?|\\B\\.\\d+)(?:[Ee][+-]?\\d+)?"))),
            token("operator", pattern(compile("--|\\+\\+|\\*\\*=?|=>|&&=?|\\|\\|=?|[!=]==|<<=?|>>>?=?|[-+*/%&|^!=<>]=?|\\.{3}|\\?\\?=?|\\?\\.?|[~:]"))),
            token("punctuation", pattern(compile("[{}\\[\\];(),.:]")))
        );
    }
}
