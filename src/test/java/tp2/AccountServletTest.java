/*
 * Integration tests that start an embedded TomEE container on a random HTTP port, deploy the
 * classpath with the webapp directory, and drive AccountServlet through GET query strings. Helpers
 * open accounts and scrape ids and balances from the show page, so the assertions depend on its
 * exact table markup. One container and database serve the whole class, so each test uses its own
 * owners and card numbers. Banking operations appear asynchronously, so the tests that read them
 * poll.
 */
package tp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tomee.embedded.Configuration;
import org.apache.tomee.embedded.Container;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class AccountServletTest {

    private static Container container;
    private static String url;

    @BeforeClass
    public static void start() throws Exception {
        // ActiveMQ deserializes ObjectMessage payloads only from listed packages, so tp2 and java
        // are listed to let BankingOperation objects through.
        container = new Container(new Configuration().randomHttpPort().property("org.apache.activemq.SERIALIZABLE_PACKAGES", "tp2,java"));
        container.deployClasspathAsWebApp("/tp2", new File("src/main/webapp"));
        url = "http://localhost:" + container.getConfiguration().getHttpPort() + "/tp2/AccountServlet?";
    }

    @AfterClass
    public static void stop() throws Exception {
        container.close();
    }

    private static String get(String query) throws IOException {
        // The \A delimiter makes next() return the whole response body as one token, and an empty
        // body yields an empty string.
        try (Scanner s = new Scanner(new URL(url + query).openStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    private static int open(String owner, int balance, int noCard) throws IOException {
        assertEquals("<valid>true</valid>", get("action=openAccount&owner=" + owner + "&balance=" + balance + "&noCard=" + noCard));
        // Finds the new account's id from its link text followed by the owner and card-number
        // cells. If that owner and card appear twice, the first matching row is used.
        Matcher m = Pattern.compile("(\\d+)</a></td><td>" + owner + "</td><td>" + noCard + "<").matcher(get("action=show"));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    private static String balance(int account) throws IOException {
        // Captures the cell after the owner and card cells; the owner must be word characters and
        // the card digits. Returns null when the row is absent, for example after the account is
        // closed.
        Matcher m = Pattern.compile(">" + account + "</a></td><td>\\w+</td><td>\\d+</td><td>([^<]+)<").matcher(get("action=show"));
        return m.find() ? m.group(1) : null;
    }

    private static String poll(String query, String expected) throws Exception {
        String page = get(query);
        // Retries up to 100 times with 100 ms pauses, about ten seconds, then fails with the last
        // page as the message.
        for (int i = 0; i < 100 && !page.contains(expected); i++) {
            Thread.sleep(100);
            page = get(query);
        }
        assertTrue(page, page.contains(expected));
        return page;
    }

    @Test
    public void openAccount() throws IOException {
        assertEquals("100.0", balance(open("Ann", 100, 1234)));
        // A non-numeric balance must be rejected without creating an account.
        assertEquals("<valid>false</valid>", get("action=openAccount&owner=Abe&balance=abc&noCard=1"));
        assertFalse(get("action=show").contains("Abe"));
    }

    @Test
    public void closeAccount() throws IOException {
        int account = open("Cleo", 10, 2);
        assertEquals("<valid>true</valid>", get("action=closeAccount&accountNumber=" + account));
        assertEquals(null, balance(account));
        // A second close fails because the account no longer exists, and a non-numeric number
        // fails too.
        assertEquals("<valid>false</valid>", get("action=closeAccount&accountNumber=" + account));
        assertEquals("<valid>false</valid>", get("action=closeAccount&accountNumber=x"));
    }

    @Test
    public void accountTransfer() throws IOException {
        int debited = open("Dan", 100, 3), credited = open("Cal", 0, 4);
        assertEquals("<valid>true</valid>", get("action=accountTransfer&amount=30&accountD=" + debited + "&accountC=" + credited));
        // After 30 moves from 100, each case must fail: a negative amount, 500 above the remaining
        // 70, and an unknown debited account. The balances therefore stay at 70 and 30.
        for (String bad : new String[] {"amount=-5&accountD=" + debited, "amount=500&accountD=" + debited, "amount=5&accountD=" + (credited + 1000)})
            assertEquals("<valid>false</valid>", get("action=accountTransfer&" + bad + "&accountC=" + credited));
        assertEquals("70.0", balance(debited));
        assertEquals("30.0", balance(credited));
    }

    @Test
    public void cardPayment() throws IOException {
        int merchant = open("Mia", 0, 5), customer = open("Pat", 50, 4321);
        String pay = "action=accountTransferBis&account=" + merchant + "&cardOwner=Pat&amount=";
        // The payment debits the account found by card owner and number, so 50 minus 20 leaves 30,
        // and the merchant is credited 20.
        assertTrue(get(pay + "20&noCard=4321").contains("<success>true</success><message>virement effectué</message>"));
        assertEquals("30.0", balance(customer));
        assertEquals("20.0", balance(merchant));
        assertTrue(get(pay + "-1&noCard=4321").contains("<success>false</success><message>montant invalide</message>"));
        assertTrue(get(pay + "1000&noCard=4321").contains("<message>solde du compte insuffisant pour le virement</message>"));
        assertTrue(get(pay + "1&noCard=1").contains("<message>aucun compte associé à ce nom et numéro de carte</message>"));
        // The rejected payments leave the customer at 30.
        assertEquals("30.0", balance(customer));
    }

    @Test
    public void bankingOperations() throws Exception {
        int debited = open("Olga", 10, 6), credited = open("Oscar", 0, 7);
        get("action=accountTransfer&amount=10&accountD=" + debited + "&accountC=" + credited);
        get("action=closeAccount&accountNumber=" + debited);
        // Both the credit of 10 and the later closure must be listed; the closure has an empty
        // type cell and amount 0.0 because the transfer emptied the account.
        poll("action=banking", "<td>Transfert de compte</td><td>Credit</td><td>10.0</td><td>" + credited + "</td>");
        poll("action=banking", "<td>Fermeture de compte</td><td></td><td>0.0</td><td>" + debited + "</td>");
    }

    @Test
    public void bankingOperationsByAccount() throws Exception {
        int debited = open("Bea", 10, 8), credited = open("Ben", 0, 9);
        get("action=accountTransfer&amount=10&accountD=" + debited + "&accountC=" + credited);
        poll("action=banking", "<td>Credit</td><td>10.0</td><td>" + credited + "</td>");
        // The per-account listing for the debited account shows a Debit of -10.0 and omits the
        // credited account's Credit row.
        String page = poll("action=getBankingOperations&accountNumber=" + debited, "<td>Debit</td><td>-10.0</td><td>" + debited + "</td>");
        assertFalse(page.contains("Credit"));
    }

    @Test
    public void home() throws IOException {
        open("Hal", 1, 10);
        // An empty query string serves the home page as HTML.
        assertTrue(new URL(url).openConnection().getContentType().startsWith("text/html"));
        String page = get("");
        assertTrue(page.contains("action=transfer") && page.contains("<td>Hal</td>") && page.contains("<h2>Opérations</h2>"));
    }

    @Test
    public void openPage() throws IOException {
        assertTrue(get("action=open").contains("value=\"openAccount\""));
    }

    @Test
    public void closePage() throws IOException {
        int account = open("Cora", 1, 11);
        String page = get("action=close");
        assertTrue(page.contains("value=\"closeAccount\"") && page.contains("<option>" + account + "</option>"));
    }

    @Test
    public void showAccounts() throws IOException {
        int account = open("Sam", 1, 12);
        // Each account row links to its operations list, then shows owner, card number and
        // balance.
        assertTrue(get("action=show").contains("action=getBankingOperations&accountNumber=" + account + "\">" + account + "</a></td><td>Sam</td><td>12</td><td>1.0</td>"));
    }

    @Test
    public void transferPage() throws IOException {
        int account = open("Tia", 1, 13);
        String page = get("action=transfer");
        assertTrue(page.contains("value=\"accountTransfer\"") && page.contains("name=\"accountC\"><option>") && page.contains("<option>" + account + "</option>"));
    }
}
