package stubs.cash;

/*
 * STAND-IN part shared by the cash machine stand-ins (stubs.cashlogy, stubs.cashmatic), for tests
 * and local runs only: the money inside a cash machine (how many notes and coins of each euro
 * denomination it holds), what a customer puts in for an amount, and the change it can pay out.
 *
 * Its float is read from a JSON file {"levels": {"2000": 5, "1000": 10, ...}} (keys are cents).
 */

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CashBox {

    /** Euro notes and coins in cents, largest first. */
    public static final int[] DENOMINATIONS = {50000, 20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 20, 10, 5, 2, 1};

    private final TreeMap<Integer, Integer> levels = new TreeMap<>();

    public static CashBox read(File file) throws IOException {
        CashBox box = new CashBox();
        JsonObject json = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), JsonObject.class);
        for (Map.Entry<String, com.google.gson.JsonElement> e : json.getAsJsonObject("levels").entrySet()) {
            box.levels.put(Integer.parseInt(e.getKey()), e.getValue().getAsInt());
        }
        return box;
    }

    /**
     * What a customer puts in for an amount: the smallest note or coin that covers it (20 € for
     * 12.80 €); above the largest note, largest notes first until one more covers the rest.
     */
    public static List<Integer> tenderFor(int amountCents) {
        List<Integer> pieces = new ArrayList<>();
        int rest = amountCents;
        while (rest > DENOMINATIONS[0]) {
            pieces.add(DENOMINATIONS[0]);
            rest -= DENOMINATIONS[0];
        }
        if (rest > 0) {
            int piece = DENOMINATIONS[0];
            for (int d : DENOMINATIONS) {
                if (d >= rest) {
                    piece = d;
                }
            }
            pieces.add(piece);
        }
        return pieces;
    }

    public static int sum(List<Integer> pieces) {
        int sum = 0;
        for (int piece : pieces) {
            sum += piece;
        }
        return sum;
    }

    public synchronized void insert(List<Integer> pieces) {
        for (int piece : pieces) {
            levels.merge(piece, 1, Integer::sum);
        }
    }

    /** Takes pieces out again (inserted money handed back). */
    public synchronized void remove(List<Integer> pieces) {
        for (int piece : pieces) {
            levels.merge(piece, -1, Integer::sum);
        }
    }

    /** The pieces that pay out the amount, largest first, or null when the box cannot pay it exactly. */
    public synchronized List<Integer> changeFor(int amountCents) {
        return payOut(amountCents, 0, new TreeMap<>(levels));
    }

    private static List<Integer> payOut(int rest, int index, TreeMap<Integer, Integer> available) {
        if (rest == 0) {
            return new ArrayList<>();
        }
        for (int i = index; i < DENOMINATIONS.length; i++) {
            int d = DENOMINATIONS[i];
            if (d <= rest && available.getOrDefault(d, 0) > 0) {
                available.merge(d, -1, Integer::sum);
                List<Integer> tail = payOut(rest - d, i, available);
                available.merge(d, 1, Integer::sum);
                if (tail != null) {
                    tail.add(0, d);
                    return tail;
                }
            }
        }
        return null;
    }

    /** Pays out as much of the amount as the box holds (largest first) and returns what left the box. */
    public synchronized int dispense(int amountCents) {
        List<Integer> exact = changeFor(amountCents);
        List<Integer> pieces = exact != null ? exact : new ArrayList<>();
        if (exact == null) {
            int rest = amountCents;
            for (int d : DENOMINATIONS) {
                while (d <= rest && levels.getOrDefault(d, 0) > pieces.stream().filter(p -> p == d).count()) {
                    pieces.add(d);
                    rest -= d;
                }
            }
        }
        remove(pieces);
        return sum(pieces);
    }

    public synchronized int total() {
        int total = 0;
        for (Map.Entry<Integer, Integer> e : levels.entrySet()) {
            total += e.getKey() * e.getValue();
        }
        return total;
    }

    public synchronized int count(int denomination) {
        return levels.getOrDefault(denomination, 0);
    }
}
