/*
 * Builds the Prism4j grammar for log files, turning strings, Java stack traces, severity words,
 * properties, separators, addresses, identifiers, dates, times and numbers into named tokens. Most
 * tokens carry an alias such as "constant" or "error important", so themes that style common class
 * names also color log text. Exception tokens get a nested grammar: the "javastacktrace" grammar
 * held by the given Prism4j when there is one, or else a small local fallback. Each pattern whose
 * first flag is true has a capture group 1 that matches text before the token, such as (^|\s) in
 * email.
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
public class Prism_log {

    // Builds a new grammar on each call, and the stack-trace grammar is looked up once, before the
    // token list is built, so a grammar that was created with the fallback keeps it.
    @NotNull
    public static Grammar create(@NotNull Prism4j prism4j) {
        final Grammar inside;
        {
            // The result is checked for null, and a null result takes the fallback below.
            final Grammar grammar = prism4j.grammar("javastacktrace");
            if (grammar != null) {
                inside = grammar;
            } else {
                // The fallback only covers frame lines: for "at Main.run(Main.java:10)" it marks
                // "at" as keyword, "run" as function because a "(" follows, and ".", ":", "(" and
                // ")" as punctuation. "Main" stays plain because this pattern has no
                // CASE_INSENSITIVE flag, so a function name must begin with a lowercase letter or
                // underscore.
                inside = grammar("inside",
                    token("keyword", pattern(compile("\\bat\\b"))),
                    token("function", pattern(compile("[a-z_][\\w$]*(?=\\()"))),
                    token("punctuation", pattern(compile("[.:()]")))
                );
            }
        }
        // In the exception pattern, a header such as "java.lang.IllegalStateException: boom" must
        // be followed by at least one line that starts, after spaces or tabs, with "at ", "..." or
        // "Caused by:". A header line on its own is not an exception. A trailing "... 3 more" line
        // is included.
        return grammar("log",
            // strings
            token("string", pattern(compile("\"(?:[^\"\\\\\\r\\n]|\\\\.)*\"|'(?![st] | \\w)(?:[^'\\\\\\r\\n]|\\\\.)*'"), false, true)),
            // Java stack trace
            token("exception", pattern(compile("(^|[^\\w.])[a-z][\\w.]*(?:Error|Exception):.*(?:(?:\\r\\n?|\\n)[ \\t]*(?:at[ \\t].+|\\.{3}.*|Caused by:.*))+(?:(?:\\r\\n?|\\n)[ \\t]*\\.\\.\\. .*)?", Pattern.CASE_INSENSITIVE),
                true, true, "javastacktrace", inside)),
            // levels
            token("level", pattern(compile("\\b(?:ALERT|CRIT|CRITICAL|EMERG|EMERGENCY|ERR|ERROR|FAILURE|FATAL|SEVERE)\\b"),
                false, false, "error important"),
                pattern(compile("\\b(?:WARN|WARNING|WRN)\\b"), false, false, "warning important"),
                pattern(compile("\\b(?:DISPLAY|INF|INFO|NOTICE|STATUS)\\b"), false, false, "info keyword"),
                pattern(compile("\\b(?:DBG|DEBUG|FINE)\\b"), false, false, "debug keyword"),
                pattern(compile("\\b(?:FINER|FINEST|TRACE|TRC|VERBOSE|VRB)\\b"), false, false, "trace comment")
            ),
            // property
            token("property", pattern(compile("((?:^|[\\]|])[ \\t]*)[a-z_](?:[\\w-]|\\b/\\b)*(?:[. ]\\(?\\w(?:[\\w-]|\\b/\\b)*\\)?)*:(?=\\s)", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE),
                true)),
            // separator
            token("separator", pattern(compile("(^|[^-+])-{3,}|={3,}|\\*{3,}|- - ", Pattern.MULTILINE),
                true, false, "comment")),
            // url
            token("url", pattern(compile("\\b(?:file|ftp|https?):[\\/][^\\s|,;'\"]*[^\\s|,;'\">.]"))),
            // email
            token("email", pattern(compile("(^|\\s)[-\\w+.]+@[a-z][a-z0-9-]*(?:\\.[a-z][a-z0-9-]*)+(?=\\s)", Pattern.CASE_INSENSITIVE),
                true, false, "url")),
            // ip
            token("ip-address", pattern(compile("\\b(?:\\d{1,3}(?:\\.\\d{1,3}){3})\\b"),
                false, false, "constant")),
            // mac-address
            token("mac-address", pattern(compile("\\b[a-f0-9]{2}(?::[a-f0-9]{2}){5}\\b", Pattern.CASE_INSENSITIVE),
                false, false, "constant")),
            // domain
            token("domain", pattern(compile("(^|\\s)[a-z][a-z0-9-]*(?:\\.[a-z][a-z0-9-]*)*\\.[a-z][a-z0-9-]+(?=\\s)"),
                true, false, "constant")),
            // uuid
            token("uuid", pattern(compile("\\b[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}\\b", Pattern.CASE_INSENSITIVE),
                false, false, "constant")),
            // hash (32 or 64 hex digits)
            token("hash", pattern(compile("\\b(?:[a-f0-9]{32}){1,2}\\b", Pattern.CASE_INSENSITIVE),
                false, false, "constant")),
            // file path
            token("file-path", pattern(compile("\\b[a-z]:[\\\\/][^\\s|,;:(){}\\[\\]\"']+|(^|[\\s:\\[\\](>|])\\.{0,2}/\\w[^\\s|,;:(){}\\[\\]\"']*", Pattern.CASE_INSENSITIVE),
                true, true, "string")),
            // date
            token("date", pattern(compile("\\b\\d{4}[-/]\\d{2}[-/]\\d{2}(?:T(?=\\d{1,2}:)|(?=\\s\\d{1,2}:))|\\b\\d{1,4}[-/ ](?:\\d{1,2}|Apr|Aug|Dec|Feb|Jan|Jul|Jun|Mar|May|Nov|Oct|Sep)[-/ ]\\d{2,4}T?\\b|\\b(?:(?:Fri|Mon|Sat|Sun|Thu|Tue|Wed)(?:\\s{1,2}(?:Apr|Aug|Dec|Feb|Jan|Jul|Jun|Mar|May|Nov|Oct|Sep))?|Apr|Aug|Dec|Feb|Jan|Jul|Jun|Mar|May|Nov|Oct|Sep)\\s{1,2}\\d{1,2}\\b", Pattern.CASE_INSENSITIVE),
                false, false, "number")),
            // time
            token("time", pattern(compile("\\b\\d{1,2}:\\d{1,2}:\\d{1,2}(?:[.,:]\\d+)?(?:\\s?[+-]\\d{2}:?\\d{2}|Z)?\\b"),
                false, false, "number")),
            // boolean
            token("boolean", pattern(compile("\\b(?:false|null|true)\\b", Pattern.CASE_INSENSITIVE))),
            // numbers
            token("number", pattern(compile("(^|[^.\\w])(?:0x[a-f0-9]+|0o[0-7]+|0b[01]+|v?\\d[\\da-f]*(?:\\.\\d+)*(?:e[+-]?\\d+)?[a-z]{0,3}\\b)\\b(?!\\.\\w)", Pattern.CASE_INSENSITIVE),
                true)),
            // operator
            token("operator", pattern(compile("[;:?<=>~/@!$%&+\\-|^(){}*#]"))),
            // punctuation
            token("punctuation", pattern(compile("[\\[\\].,]")))
        );
    }
}
