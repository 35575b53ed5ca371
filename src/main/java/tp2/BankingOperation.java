/*
 * Serializable JPA entity recording one banking operation: a description, a type, an amount and
 * the account number it concerns, with an id generated on persist. Because it is serializable, it
 * can travel as the object of a JMS ObjectMessage, which the message-driven bean persists.
 */
package tp2;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class BankingOperation implements Serializable {

    @Id
    @GeneratedValue
    private int id;
    private String description;
    private String type;
    private double amount;
    private int accountNumber;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(int accountNumber) {
        this.accountNumber = accountNumber;
    }
}
