/*
 * Prints each cent amount as dollars, first by integer arithmetic and then through four locale
 * currency formatters applied to the same unconverted number.
 */
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class HelloWorld {
    public static void main(String[] args) {
        int[] cents = new int[]{1000, 999, 0, 1101, 10001};

        NumberFormat usCf = NumberFormat.getCurrencyInstance(Locale.US);
        NumberFormat ukCf = NumberFormat.getCurrencyInstance(Locale.UK);
        NumberFormat deCf = NumberFormat.getCurrencyInstance(Locale.GERMANY);
        NumberFormat jpCf = NumberFormat.getCurrencyInstance(Locale.JAPAN);

        for (int amount : cents) {
            // Division gives whole dollars and remainder gives cents, with %02d padding; 1101
            // prints as $11.01.
            System.out.println(String.format("For %d cents, the value is: $%d.%02d", amount, (amount / 100), (amount % 100)));
            // Shifting the decimal point keeps the value exact, so 999 becomes 9.99.
            BigDecimal value = new BigDecimal(amount).movePointLeft(2);
            System.out.println(String.format("For %d cents, the US value is: %s", amount, usCf.format(value)));
            System.out.println(String.format("For %d cents, the UK value is: %s", amount, ukCf.format(value)));
            System.out.println(String.format("For %d cents, the DE value is: %s", amount, deCf.format(value)));
            // The Japanese formatter shows no fractional digits, so 9.99 rounds to whole yen.
            System.out.println(String.format("For %d cents, the JP value is: %s", amount, jpCf.format(value)));
        }
    }
}
