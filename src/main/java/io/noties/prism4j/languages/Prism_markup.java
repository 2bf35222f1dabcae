/*
 * Builds the markup grammar. Comment, prolog, doctype, cdata and whole tags are greedy and tried
 * in that order, so text inside a comment is never read as a tag. Each tag match is tokenized
 * again by its inside grammar into tag name, attribute values, closing punctuation and attribute
 * names. Entities come last and can only split plain text left outside those claimed pieces.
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
public class Prism_markup {

    @NotNull
    public static Grammar create(@NotNull Prism4j prism4j) {
        // Inside a tag, attr-value and punctuation are tried before the catch-all attr-name, so
        // attr-name gets only the leftover pieces; for <p class="a">, that is class. The quote
        // punctuation uses lookbehind, so the spaces before an opening quote stay plain text.
        // Named entities carry the named-entity alias, and numeric ones carry none.
        return grammar("markup",
            token("comment", pattern(compile("<!--(?:(?!<!--)[\\s\\S])*?-->"), false, true)),
            token("prolog", pattern(compile("<\\?[\\s\\S]+?\\?>"), false, true)),
            token("doctype", pattern(compile("<!DOCTYPE(?:[^>\"'\\[\\]]|\"[^\"]*\"|'[^']*')+(?:\\[(?:[^<\"'\\]]|\"[^\"]*\"|'[^']*'|<(?!!--)|<!--(?:[^-]|-(?!->))*-->)*\\]\\s*)?>", Pattern.CASE_INSENSITIVE),
                false, true)),
            token("cdata", pattern(compile("<!\\[CDATA\\[[\\s\\S]*?\\]\\]>", Pattern.CASE_INSENSITIVE), false, true)),
            // a whole tag: name, attributes and optional self-closing slash
            token("tag", pattern(compile("</?(?!\\d)[^\\s>/=$<%]+(?:\\s(?:\\s*[^\\s>/=]+(?:\\s*=\\s*(?:\"[^\"]*\"|'[^']*'|[^\\s'\">=]+(?=[\\s>]))|(?=[\\s/>])))+)?\\s*/?>"),
                false, true, null, grammar("inside",
                    token("tag", pattern(compile("^</?[^\\s>/]+"), false, false, null, grammar("inside",
                        token("punctuation", pattern(compile("^</?")))))),
                    token("attr-value", pattern(compile("=\\s*(?:\"[^\"]*\"|'[^']*'|[^\\s'\">=]+)"), false, false, null, grammar("inside",
                        token("punctuation",
                            pattern(compile("^=")),
                            pattern(compile("^(\\s*)[\"']|[\"']$"), true))))),
                    token("punctuation", pattern(compile("/?>"))),
                    token("attr-name", pattern(compile("[^\\s>/]+")))))),
            token("entity",
                pattern(compile("&[\\da-z]{1,8};", Pattern.CASE_INSENSITIVE), false, false, "named-entity"),
                pattern(compile("&#x?[\\da-f]{1,8};", Pattern.CASE_INSENSITIVE)))
        );
    }
}
