import java.net.URL;

/**
 * ShowSystemResource prints, for each URL, what getContent() gave and how
 * many bytes openStream() gave, or the exception thrown.
 */
public class ShowSystemResource {

    public static void main(String[] args) {
        for (String arg : args) {
            try {
                URL url = new URL(arg);
                // getContent runs first, so if it throws, no byte count is printed for that URL.
                String type = url.getContent().getClass().getName();
                System.out.println(arg + " " + type + " " + url.openStream().readAllBytes().length + " bytes");
            } catch (Exception e) {
                // Catching per argument lets the remaining URLs still be tried after one fails.
                System.out.println(arg + " " + e);
            }
        }
    }
}
