/*
 * JPA entity for one bank account, holding owner, balance and card number. Its id is generated on
 * persist, and after construction only the balance can change, through its setter.
 */
package tp2;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class Account {

    @Id
    @GeneratedValue
    private int id;
    private String owner;
    private double balance;
    private int noCard;

    /**
     * No-argument constructor that JPA needs to build instances when loading rows.
     */
    public Account() {
    }

    public Account(String owner, double balance, int noCard) {
        this.owner = owner;
        this.balance = balance;
        this.noCard = noCard;
    }

    public int getId() {
        return id;
    }

    public String getOwner() {
        return owner;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public int getNoCard() {
        return noCard;
    }
}
