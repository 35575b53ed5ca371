/*
 * Stateless session bean that implements BankLocal over one container-injected EntityManager. JPQL
 * queries list accounts and operations, and lookups by primary key find the accounts to close or
 * update. A transfer changes balances on managed entities, so the new values are written when the
 * container's transaction commits, with no explicit save.
 */
package tp2;

import java.util.Collection;
import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class BankBean implements BankLocal {

    @PersistenceContext
    private EntityManager em;

    public List getAllAccounts() {
        return em.createQuery("SELECT a FROM Account a").getResultList();
    }

    public List getAllBankingOperations() {
        return em.createQuery("SELECT o FROM BankingOperation o").getResultList();
    }

    /**
     * The int balance is widened to double by the Account constructor.
     */
    public void openAccount(String owner, int balance, int noCard) {
        em.persist(new Account(owner, balance, noCard));
    }

    public boolean closeAccount(int accountNumber) {
        Account account = em.find(Account.class, accountNumber);
        if (account == null) return false;
        em.remove(account);
        return true;
    }

    public boolean accountTransfer(double amount, int accountNumber1, int accountNumber2) {
        Account debited = em.find(Account.class, accountNumber1);
        Account credited = em.find(Account.class, accountNumber2);
        // Returns false and changes nothing if either account is missing or the debited balance is
        // below the amount. A balance equal to the amount is allowed and leaves zero.
        if (debited == null || credited == null || debited.getBalance() < amount) return false;
        debited.setBalance(debited.getBalance() - amount);
        credited.setBalance(credited.getBalance() + amount);
        return true;
    }

    public int getIdCount(String owner, int noCard) {
        List<Integer> ids = em.createQuery("SELECT a.id FROM Account a WHERE a.owner = :owner AND a.noCard = :noCard", Integer.class)
                .setParameter("owner", owner).setParameter("noCard", noCard).getResultList();
        // Returns -1 when no account matches both owner and card number. With several matches, the
        // first id the query returns is used.
        return ids.isEmpty() ? -1 : ids.get(0);
    }

    public Collection<BankingOperation> getBankingOperationsByAccount(int accountNumber) {
        return em.createQuery("SELECT o FROM BankingOperation o WHERE o.accountNumber = :accountNumber", BankingOperation.class)
                .setParameter("accountNumber", accountNumber).getResultList();
    }
}
