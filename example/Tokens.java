/*
 * Command-line tool that reads text from the file named by the second argument, or from standard
 * input, tokenizes it with the grammar named by the first argument, and prints the resulting tree
 * with one node per line, indented two spaces per level.
 */
import io.noties.prism4j.Node;
import io.noties.prism4j.Prism4j;
import io.noties.prism4j.Syntax;
import io.noties.prism4j.Text;
import io.noties.prism4j.languages.DefaultGrammarLocator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Tokenizes a file (or standard input) as the named language and prints the node tree.
 * Usage: java -cp target/classes example/Tokens.java LANGUAGE [FILE]
 */
public class Tokens {

    public static void main(String[] args) throws IOException {
        // Standard input is decoded with the platform default charset, while Files.readString
        // reads UTF-8.
        final String text = args.length > 1 ? Files.readString(Path.of(args[1])) : new String(System.in.readAllBytes());
        final Prism4j prism4j = new Prism4j(new DefaultGrammarLocator());
        // requireGrammar throws IllegalStateException for an unknown language, which ends the
        // program.
        print(prism4j.tokenize(text, prism4j.requireGrammar(args[0])), "");
    }

    private static void print(List<Node> nodes, String indent) {
        for (Node node : nodes) {
            if (node instanceof Text text) {
                System.out.println(indent + quote(text.literal()));
            } else if (node instanceof Syntax syntax) {
                System.out.println(indent + syntax.type() + (syntax.alias() != null ? " (" + syntax.alias() + ")" : "") + " " + quote(syntax.text()));
                // A lone Text child only repeats the text just printed on this node's line, so it
                // is skipped.
                if (!(syntax.children().size() == 1 && syntax.children().get(0) instanceof Text)) {
                    print(syntax.children(), indent + "  ");
                }
            }
        }
    }

    private static String quote(String s) {
        return '"' + s.replace("\n", "\\n").replace("\t", "\\t") + '"';
    }
}
