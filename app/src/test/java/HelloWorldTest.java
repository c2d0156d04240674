import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;

import org.junit.Test;

public class HelloWorldTest {
    @Test
    public void printsEachAmountAsCurrencyWhateverTheDefaultLocale() {
        final Locale defaultLocale = Locale.getDefault();
        final PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Locale.setDefault(Locale.GERMANY);
        System.setOut(new PrintStream(printed, true));
        try {
            HelloWorld.main(new String[0]);
        } finally {
            System.setOut(out);
            Locale.setDefault(defaultLocale);
        }
        final String text = printed.toString();
        assertTrue(text, text.contains("For 1101 cents, the value is: $11.01"));
        assertTrue(text, text.contains("For 1101 cents, the US value is: $11.01"));
        assertTrue(text, text.contains("For 1101 cents, the UK value is: £11.01"));
        assertTrue(text, text.contains("For 0 cents, the US value is: $0.00"));
        assertTrue(text, text.contains("For 1101 cents, the DE value is: 11,01\u00a0€"));
        assertTrue(text, text.contains("For 10001 cents, the JP value is: ￥100"));
    }
}
