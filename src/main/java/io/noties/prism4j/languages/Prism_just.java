/*
 * Defines a grammar for justfiles as one ordered list of tokens, where earlier tokens claim text
 * before later ones, ending with a catch-all that marks any leftover identifier as a variable.
 * Expressions inside {{ }} use a separate, smaller grammar that is built first and passed into the
 * interpolation token. No token is taken from another grammar.
 */
package io.noties.prism4j.languages;

import io.noties.prism4j.Grammar;
import io.noties.prism4j.Prism4j;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * A # starts a comment only when followed by the end of the line or a character other than !. In
 * "# build" the optional group matches, while at "#!/bin/sh" the [^!] fails and $ is not reached.
 * Shebangs are therefore left for the shebang token, which takes them only when indented and shows
 * them as comments.
 */
public class Prism_just {

    /**
     * Strings and backtick strings list their triple-quoted forms first, so ```ls``` or """a""" is
     * not split into an empty pair plus a leftover quote. Double-quoted strings allow backslash
     * escapes, while single-quoted ones do not. An interpolation runs from {{ to the first } after
     * it: {{ a }} matches, but in {{a}b}} the } after a ends the attempt. Its delimiters become
     * punctuation, and the rest is parsed with insideInterpolation.
     */
    @NotNull
    public static Grammar create(@NotNull Prism4j prism4j) {
        // Grammar for text between {{ and }}. Unlike the top level, a built-in function name
        // matches here without a following parenthesis, strings take no x prefix, and the operator
        // list adds + and / but lacks :=. Its variable token comes first, so an identifier that is
        // not also one of the later names is marked as a variable before function, boolean or
        // number are tried on it.
        final Grammar insideInterpolation = GrammarUtils.grammar("inside",
            GrammarUtils.token("variable", GrammarUtils.pattern(Pattern.compile("[a-zA-Z_][a-zA-Z0-9_-]*"))),
            GrammarUtils.token("string",
                GrammarUtils.pattern(Pattern.compile("\"\"\"[\\s\\S]*?\"\"\""), false, true),
                GrammarUtils.pattern(Pattern.compile("'''[\\s\\S]*?'''"), false, true),
                GrammarUtils.pattern(Pattern.compile("\"(?:[^\"\\\\]|\\\\.)*\""), false, true),
                GrammarUtils.pattern(Pattern.compile("'[^']*'"), false, true)
            ),
            GrammarUtils.token("operator", GrammarUtils.pattern(Pattern.compile("\\|\\||&&|==|!=|=~|\\+|/"))),
            GrammarUtils.token("function", GrammarUtils.pattern(Pattern.compile("\\b(?:absolute_path|arch|blake3|blake3_file|cache_directory|canonicalize|capitalize|choose|clean|config_directory|config_local_directory|data_directory|data_local_directory|datetime|datetime_utc|encode_uri_component|env|env_var|env_var_or_default|error|executable_directory|extension|file_name|file_stem|home_directory|invocation_directory|invocation_directory_native|is_dependency|join|just_executable|just_pid|justfile|justfile_directory|kebabcase|lowercamelcase|lowercase|num_cpus|os|os_family|parent_directory|path_exists|prepend|quote|replace|replace_regex|semver_matches|sha256|sha256_file|shell|shoutykebabcase|shoutysnakecase|snakecase|source_directory|source_file|titlecase|trim|trim_end|trim_end_match|trim_end_matches|trim_start|trim_start_match|trim_start_matches|uppercamelcase|uppercase|uuid|without_extension)\\b"))),
            GrammarUtils.token("boolean", GrammarUtils.pattern(Pattern.compile("\\b(?:true|false)\\b"))),
            GrammarUtils.token("number", GrammarUtils.pattern(Pattern.compile("\\b\\d+\\b"))),
            GrammarUtils.token("punctuation", GrammarUtils.pattern(Pattern.compile("[(),]")))
        );

        // Settings keep their name list twice, in the outer pattern and in setting-name, so a name
        // must be added to both to be both matched and styled. At this level a built-in name
        // counts as a function only before a parenthesis. recipe-name takes a line-start
        // identifier, with optional @, that is followed by a colon later on, as build in "build
        // target: deps". line-prefix marks one or two leading @ or - characters on indented lines,
        // such as the @ in "    @echo hi". The final variable token comes last, so every earlier
        // token gets bare identifiers first.
        return GrammarUtils.grammar("just",
            GrammarUtils.token("comment", GrammarUtils.pattern(Pattern.compile("#(?:[^!].*)?$", Pattern.MULTILINE))),
            GrammarUtils.token("shebang", GrammarUtils.pattern(Pattern.compile("^[ \\t]+#!.*$", Pattern.MULTILINE), false, false, "comment")),
            GrammarUtils.token("backtick-string",
                GrammarUtils.pattern(Pattern.compile("```[^`]*```"), false, true, "string"),
                GrammarUtils.pattern(Pattern.compile("`[^`]*`"), false, true, "string")
            ),
            GrammarUtils.token("string",
                GrammarUtils.pattern(Pattern.compile("x?\"\"\"[\\s\\S]*?\"\"\""), false, true),
                GrammarUtils.pattern(Pattern.compile("x?'''[\\s\\S]*?'''"), false, true),
                GrammarUtils.pattern(Pattern.compile("x?\"(?:[^\"\\\\]|\\\\.)*\""), false, true),
                GrammarUtils.pattern(Pattern.compile("x?'[^']*'"), false, true)
            ),
            GrammarUtils.token("interpolation",
                GrammarUtils.pattern(Pattern.compile("\\{\\{[^}]*\\}\\}"), false, true, null,
                    GrammarUtils.grammar("inside",
                        GrammarUtils.token("punctuation", GrammarUtils.pattern(Pattern.compile("^\\{\\{|\\}\\}$"))),
                        GrammarUtils.token("expression", GrammarUtils.pattern(Pattern.compile("[\\s\\S]+"), false, false, null, insideInterpolation))
                    )
                )
            ),
            GrammarUtils.token("attribute",
                GrammarUtils.pattern(Pattern.compile("^[ \\t]*\\[[^\\]]+\\]", Pattern.MULTILINE), false, false, null,
                    GrammarUtils.grammar("inside",
                        GrammarUtils.token("punctuation", GrammarUtils.pattern(Pattern.compile("^\\[|\\]$|[(),:]"))),
                        GrammarUtils.token("attr-name", GrammarUtils.pattern(Pattern.compile("\\b(?:confirm|doc|extension|group|linux|macos|no-cd|no-exit-message|no-quiet|openbsd|positional-arguments|private|script|unix|windows|working-directory)\\b"), false, false, "attr-name")),
                        GrammarUtils.token("string",
                            GrammarUtils.pattern(Pattern.compile("\"(?:[^\"\\\\]|\\\\.)*\""), false, true),
                            GrammarUtils.pattern(Pattern.compile("'[^']*'"), false, true)
                        )
                    )
                )
            ),
            GrammarUtils.token("setting",
                GrammarUtils.pattern(Pattern.compile("^[ \\t]*set[ \\t]+(?:allow-duplicate-recipes|allow-duplicate-variables|dotenv-filename|dotenv-load|dotenv-path|dotenv-required|export|fallback|ignore-comments|positional-arguments|quiet|script-interpreter|shell|tempdir|unstable|windows-powershell|windows-shell|working-directory)\\b", Pattern.MULTILINE), false, false, null,
                    GrammarUtils.grammar("inside",
                        GrammarUtils.token("keyword", GrammarUtils.pattern(Pattern.compile("^[ \\t]*set"), false, false, "keyword")),
                        GrammarUtils.token("setting-name", GrammarUtils.pattern(Pattern.compile("\\b(?:allow-duplicate-recipes|allow-duplicate-variables|dotenv-filename|dotenv-load|dotenv-path|dotenv-required|export|fallback|ignore-comments|positional-arguments|quiet|script-interpreter|shell|tempdir|unstable|windows-powershell|windows-shell|working-directory)\\b"), false, false, "property"))
                    )
                )
            ),
            GrammarUtils.token("keyword", GrammarUtils.pattern(Pattern.compile("^[ \\t]*(?:alias|export|import|mod)\\b", Pattern.MULTILINE))),
            GrammarUtils.token("control", GrammarUtils.pattern(Pattern.compile("\\b(?:if|else|assert)\\b"), false, false, "keyword")),
            GrammarUtils.token("boolean", GrammarUtils.pattern(Pattern.compile("\\b(?:true|false)\\b"))),
            GrammarUtils.token("function", GrammarUtils.pattern(Pattern.compile("\\b(?:absolute_path|arch|blake3|blake3_file|cache_directory|canonicalize|capitalize|choose|clean|config_directory|config_local_directory|data_directory|data_local_directory|datetime|datetime_utc|encode_uri_component|env|env_var|env_var_or_default|error|executable_directory|extension|file_name|file_stem|home_directory|invocation_directory|invocation_directory_native|is_dependency|join|just_executable|just_pid|justfile|justfile_directory|kebabcase|lowercamelcase|lowercase|num_cpus|os|os_family|parent_directory|path_exists|prepend|quote|replace|replace_regex|semver_matches|sha256|sha256_file|shell|shoutykebabcase|shoutysnakecase|snakecase|source_directory|source_file|titlecase|trim|trim_end|trim_end_match|trim_end_matches|trim_start|trim_start_match|trim_start_matches|uppercamelcase|uppercase|uuid|without_extension)(?=\\s*\\()"))),
            GrammarUtils.token("recipe-name", GrammarUtils.pattern(Pattern.compile("^[ \\t]*@?[a-zA-Z_][a-zA-Z0-9_-]*(?=[ \\t]*[:\\(\\*\\+$a-zA-Z_])(?=[^:]*:)", Pattern.MULTILINE), false, false, "function")),
            GrammarUtils.token("variable", GrammarUtils.pattern(Pattern.compile("\\$[a-zA-Z_][a-zA-Z0-9_-]*"), false, false, "variable")),
            GrammarUtils.token("operator", GrammarUtils.pattern(Pattern.compile(":=|\\|\\||&&|==|!=|=~|::"))),
            GrammarUtils.token("line-prefix", GrammarUtils.pattern(Pattern.compile("^[ \\t]+[@-]{1,2}(?=\\S)", Pattern.MULTILINE), false, false, "operator")),
            GrammarUtils.token("dependency-op", GrammarUtils.pattern(Pattern.compile("&&"), false, false, "operator")),
            GrammarUtils.token("punctuation", GrammarUtils.pattern(Pattern.compile("[:\\[\\](){},?+*/]"))),
            GrammarUtils.token("number", GrammarUtils.pattern(Pattern.compile("\\b\\d+\\b"))),
            GrammarUtils.token("variable", GrammarUtils.pattern(Pattern.compile("\\b[a-zA-Z_][a-zA-Z0-9_-]*\\b")))
        );
    }
}
