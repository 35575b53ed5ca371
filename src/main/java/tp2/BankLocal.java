/*
 * Local business interface of the bank session bean, through which callers open, close and list
 * accounts, transfer between them and read banking operations.
 */
package tp2;

import java.util.Collection;
import java.util.List;

import javax.ejb.Local;

@Local
public interface BankLocal {

    List getAllAccounts();

    List getAllBankingOperations();

    void openAccount(String owner, int balance, int noCard);

    boolean closeAccount(int accountNumber);

    boolean accountTransfer(double amount, int accountNumber1, int accountNumber2);

    int getIdCount(String owner, int noCard);

    Collection<BankingOperation> getBankingOperationsByAccount(int accountNumber);
}
