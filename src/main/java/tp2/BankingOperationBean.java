/*
 * Message-driven bean that listens on the jms/BankingOperation topic and persists the object
 * carried by each incoming message.
 */
package tp2;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.ActivationConfigProperty;
import javax.ejb.MessageDriven;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@MessageDriven(activationConfig = {
    @ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Topic"),
    @ActivationConfigProperty(propertyName = "destination", propertyValue = "jms/BankingOperation")})
public class BankingOperationBean implements MessageListener {

    @PersistenceContext
    private EntityManager em;

    public void onMessage(Message message) {
        try {
            // Casts every message to ObjectMessage. A JMSException while reading the object is
            // logged at SEVERE, and nothing is persisted for that message.
            em.persist(((ObjectMessage) message).getObject());
        } catch (JMSException ex) {
            Logger.getLogger(BankingOperationBean.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
