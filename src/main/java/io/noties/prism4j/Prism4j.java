/*
 * Tokenizes text by Prism's rules: the text starts as one unclaimed Text piece, and each pattern
 * of each token, in grammar order, splits a Text piece into before-text, a Syntax node and
 * after-text. Non-greedy patterns look only inside single Text pieces. Greedy patterns search the
 * whole text and may take in pieces that are already claimed; the tokens ahead of them are then
 * retried through a Rematch. A pattern with an inside grammar has its matched string tokenized
 * separately into the node's children.
 */
package io.noties.prism4j;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds grammars through a {@link GrammarLocator} and tokenizes text with them, by Prism's rules.
 */
public class Prism4j {

    /**
     * Each lookup is passed this instance, so a grammar being built can resolve other languages
     * through it, as the log grammar does for javastacktrace in the tests.
     */
    private final GrammarLocator grammarLocator;

    public Prism4j(@NotNull GrammarLocator grammarLocator) {
        this.grammarLocator = grammarLocator;
    }

    @Nullable
    public Grammar grammar(@NotNull String name) {
        // Nothing is cached here, so each call returns whatever the locator builds now.
        return grammarLocator.grammar(this, name);
    }

    @NotNull
    public Grammar requireGrammar(@NotNull String name) {
        final Grammar grammar = grammar(name);
        if (grammar == null) {
            throw new IllegalStateException("Unknown language: " + name);
        }
        return grammar;
    }

    @NotNull
    public List<Node> tokenize(@NotNull String text, @NotNull Grammar grammar) {
        final List<Node> nodes = new ArrayList<>();
        // matchGrammar keeps this invariant: the pieces in nodes, read in order, always spell out
        // text exactly, so positions found by summing piece lengths index straight into text.
        nodes.add(new Text(text));
        matchGrammar(text, nodes, grammar, 0, 0, null);
        return nodes;
    }

    // After a greedy match that took in several pieces, the tokens before it are tried again
    // on what follows it, up to `reach`
    private static final class Rematch {
        /**
         * Compared by identity, so the nested pass stops as soon as it reaches this very pattern
         * object.
         */
        final TokenPattern cause;
        /**
         * Offset in text at which the nested pass stops scanning; it grows when matches in the
         * pass replace text further on.
         */
        int reach;

        Rematch(@NotNull TokenPattern cause, int reach) {
            this.cause = cause;
            this.reach = reach;
        }
    }

    /**
     * Edits nodes in place, starting at startIndex, whose piece must begin at offset startPosition
     * in text. With a rematch, only the patterns before rematch.cause run, and only on pieces that
     * start before rematch.reach.
     */
    private void matchGrammar(
            @NotNull String text,
            @NotNull List<Node> nodes,
            @NotNull Grammar grammar,
            int startIndex,
            int startPosition,
            @Nullable Rematch rematch) {
        for (Token token : grammar.tokens()) {
            for (TokenPattern pattern : token.patterns()) {
                if (rematch != null && rematch.cause == pattern) {
                    return;
                }
                int position = startPosition;
                // position is where nodes[i] starts in text; the increment uses the length of
                // whatever node sits at i after this iteration's edits.
                for (int i = startIndex; i < nodes.size(); position += length(nodes.get(i)), i++) {
                    if (rematch != null && position >= rematch.reach) {
                        break;
                    }
                    // A pattern never searches a claimed piece on its own; only a greedy match can
                    // take one in.
                    if (!(nodes.get(i) instanceof Text piece)) {
                        continue;
                    }
                    String str = piece.literal();
                    int removeCount = 1;
                    final int[] match;
                    if (pattern.greedy()) {
                        match = find(pattern, text, position);
                        if (match == null) {
                            // No match at or after position means no later piece can match either,
                            // so this pattern is done.
                            break;
                        }
                        // move to the piece where the match starts
                        int end = position + length(nodes.get(i));
                        while (match[0] >= end) {
                            end += length(nodes.get(++i));
                        }
                        position = end - length(nodes.get(i));
                        if (!(nodes.get(i) instanceof Text)) {
                            // A match that starts inside a claimed node is dropped; the loop
                            // increment then steps past that node, and the next search starts
                            // after it.
                            continue;
                        }
                        // take in every piece up to the match's end, and the text pieces after it
                        for (int k = i + 1; k < nodes.size() && (end < match[1] || nodes.get(k) instanceof Text); k++) {
                            removeCount++;
                            end += length(nodes.get(k));
                        }
                        // str now spans every piece taken in, and the match offsets become
                        // relative to it, so the split below works as in the non-greedy case.
                        str = text.substring(position, end);
                        match[0] -= position;
                        match[1] -= position;
                    } else {
                        match = find(pattern, str, 0);
                        if (match == null) {
                            continue;
                        }
                    }
                    final String before = str.substring(0, match[0]);
                    final String matched = str.substring(match[0], match[1]);
                    final String after = str.substring(match[1]);
                    // reach is where the replaced span ends in text; an enclosing rematch widens
                    // its limit to it so the reshuffled text stays covered.
                    final int reach = position + str.length();
                    if (rematch != null && reach > rematch.reach) {
                        rematch.reach = reach;
                    }
                    // i is left on the new Syntax node, so the loop increment moves on to the
                    // after-text, which this same pattern searches next.
                    nodes.subList(i, i + removeCount).clear();
                    if (!before.isEmpty()) {
                        // Empty before-text or after-text gets no piece, so no empty Text nodes
                        // are added.
                        nodes.add(i++, new Text(before));
                        position += before.length();
                    }
                    final List<Node> children = pattern.inside() != null
                            ? tokenize(matched, pattern.inside())
                            : List.of(new Text(matched));
                    nodes.add(i, new Syntax(token.name(), pattern.alias(), children, matched));
                    if (!after.isEmpty()) {
                        nodes.add(i + 1, new Text(after));
                    }
                    // Only a greedy match removes several pieces, and its after-text is a new
                    // piece the earlier tokens have not seen. In the trace above, " 'y'" is left
                    // over, and the retried string token claims 'y'.
                    if (removeCount > 1) {
                        final Rematch nested = new Rematch(pattern, reach);
                        matchGrammar(text, nodes, grammar, i, position, nested);
                        // Passes the wider reach up, so an enclosing pass keeps scanning as far as
                        // the nested pass edited.
                        if (rematch != null && nested.reach > rematch.reach) {
                            rematch.reach = nested.reach;
                        }
                    }
                }
            }
        }
    }

    // start and end of the match found at or after `from`, less group 1 when it is lookbehind
    @Nullable
    private static int[] find(@NotNull TokenPattern pattern, @NotNull String input, int from) {
        final Matcher matcher = pattern.regex().matcher(input);
        // A null return tells callers that nothing matched at or after from.
        if (!matcher.find(from)) {
            return null;
        }
        int start = matcher.start();
        // For example, the JavaScript comment pattern on "x//c" captures "x" in group 1, so the
        // match starts at 1.
        if (pattern.lookbehind() && matcher.group(1) != null) {
            start += matcher.group(1).length();
        }
        return new int[]{start, matcher.end()};
    }

    private static int length(@NotNull Node node) {
        // A Syntax node counts with its full text length, so claimed pieces keep the offsets in
        // step with text.
        return node instanceof Text text ? text.literal().length() : ((Syntax) node).text().length();
    }
}
