/*
 * Handles banking requests over HTTP GET and POST, choosing work from the "action" parameter.
 * Mutating actions (open, close, transfer) call the bank EJB and write a small XML verdict into
 * the response. View actions put account or operation lists into request attributes and forward to
 * a JSP. Each successful close or transfer also builds BankingOperation records and publishes each
 * as an ObjectMessage on a JMS topic, opening a fresh connection per message.
 */
package tp2;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AccountServlet extends HttpServlet {

    /**
     * Topic and factory are injected by these resource names, so both must be bound in the
     * container before any operation can be published.
     */
    @Resource(name = "jms/BankingOperation")
    private Topic bankingOperation;
    @Resource(name = "jms/BankingOperationFactory")
    private ConnectionFactory bankingOperationFactory;

    /**
     * Local bank EJB that does all account reads and balance changes; the servlet only parses
     * parameters and formats results.
     */
    @EJB
    private BankLocal bankBean;

    /**
     * Processes requests for both HTTP <code>GET</code> and <code>POST</code>
     * methods.
     * 
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // The content type is set before any branch runs, so XML replies and forwarded pages both
        // start from text/xml.
        response.setContentType("text/xml;charset=UTF-8");
        PrintWriter out = response.getWriter();

        try {
            // Both lists are loaded on every request, even for actions that never read them.
            List accounts = bankBean.getAllAccounts();
            List bankingOperations = bankBean.getAllBankingOperations();

            // The checks below are separate ifs, not else-ifs, but the action is a single string,
            // so at most one of them matches.
            if (request.getParameter("action") != null) {

                if (request.getParameter("action").equals("openAccount")){
                    try{
                        // Any parse failure or bean exception in this block is caught and reported
                        // as false, so the client never sees an error page for a bad open request.
                        int balance = Integer.parseInt(request.getParameter("balance"));
                        String owner = request.getParameter("owner");
                        int noCard = Integer.parseInt(request.getParameter("noCard"));
                        bankBean.openAccount(owner, balance, noCard);
                        out.write("<valid>true</valid>");
                    }catch(Exception e){
                        out.write("<valid>false</valid>");
                    }
                }

                if (request.getParameter("action").equals("closeAccount")){
                    try{
                        int accountNumber = Integer.parseInt(request.getParameter("accountNumber"));
                        // Only a true result from the bank leads to a published operation; the
                        // close is recorded with an empty type and an amount of 0.0.
                        boolean success = bankBean.closeAccount(accountNumber);
                        if(success) {
                            BankingOperationUpdate("Fermeture de compte", "", 0.0, accountNumber);
                            out.write("<valid>true</valid>");
                        }
                        else out.write("<valid>false</valid>");
                    }catch(Exception e){
                        out.write("<valid>false</valid>");
                    }
                }

                if (request.getParameter("action").equals("accountTransfer")){
                    try{
                        // The amount is parsed as an int here, so a value like "12.5" throws
                        // NumberFormatException and yields false.
                        int amount = Integer.parseInt(request.getParameter("amount"));
                        int accountNumber1 = Integer.parseInt(request.getParameter("accountD"));
                        int accountNumber2 = Integer.parseInt(request.getParameter("accountC"));
                        // The && short-circuits, so a negative amount is rejected without calling
                        // the bank; amount -5 gives success false and nothing is published.
                        boolean success = amount >= 0 && bankBean.accountTransfer(amount, accountNumber1, accountNumber2);
                        if(success){
                            // A transfer is recorded as two operations: for amount 50 from account
                            // 12 to 34, the debit is -50.0 on 12 and the credit is 50.0 on 34.
                            BankingOperationUpdate("Transfert de compte", "Debit", -amount, accountNumber1);
                            BankingOperationUpdate("Transfert de compte", "Credit", amount, accountNumber2);
                        }
                        out.write("<valid>"+success+"</valid>");
                    }catch(NumberFormatException e){
                        out.write("<valid>false</valid>");
                    }
                }
                
                if (request.getParameter("action").equals("accountTransferBis")){
                    // This variant accepts a decimal amount and identifies the source account by
                    // card owner and card number rather than by account number.
                    double amount = Double.parseDouble(request.getParameter("amount"));
                    int account = Integer.parseInt(request.getParameter("account"));
                    int noCard = Integer.parseInt(request.getParameter("noCard"));
                    String cardOwner = request.getParameter("cardOwner");
                    System.out.println("owner : "+cardOwner+", account : "+account+", amount : "+amount);
                    // A result of -1 is treated below as meaning no account matches this owner and
                    // card number.
                    int customerIdCompte = bankBean.getIdCount(cardOwner,noCard);
                    System.out.println("customerIdCount : "+customerIdCompte);
                    //<result><success>false</success><message>_</message></result>
                    out.println("<result>");
                    // Written as a negated comparison so that NaN, which parseDouble accepts, also
                    // fails: NaN >= 0 is false, so "NaN" is rejected as an invalid amount.
                    if(!(amount >= 0)){
                        System.out.println("Transfert échec");
                        out.write("<success>false</success>");
                        out.write("<message>"+"montant invalide"+"</message>");
                    }else if(customerIdCompte != -1 ){
                        // The bank's false result is reported as insufficient balance; the debit
                        // and credit operations are published only after the transfer succeeds.
                        if(bankBean.accountTransfer(amount, customerIdCompte, account)){
                            System.out.println("Transfert OK");
                            out.write("<success>true</success>");
                            out.write("<message>"+"virement effectué"+"</message>");
                            BankingOperationUpdate("Transfert de compte", "Debit", -amount, customerIdCompte);
                            BankingOperationUpdate("Transfert de compte", "Credit", amount, account);
                        }else{
                            System.out.println("Transfert échec");
                            out.write("<success>false</success>");
                            out.write("<message>"+"solde du compte insuffisant pour le virement"+"</message>");
                        }
                    }else{
                        System.out.println("Transfert échec");
                        out.write("<success>false</success>");
                        out.write("<message>"+"aucun compte associé à ce nom et numéro de carte"+"</message>");
                    }
                    out.println("</result>");
                }

                // The four actions open, close, show and transfer all forward with the same
                // "Accounts" list and differ only in the JSP chosen.
                if (request.getParameter("action").equals("open")){
                    request.setAttribute("Accounts", accounts);
                    RequestDispatcher dp = request.getRequestDispatcher("openAccount.jsp");
                    dp.forward(request, response);
                }

                if (request.getParameter("action").equals("close")){
                    request.setAttribute("Accounts",accounts);
                    RequestDispatcher dp = request.getRequestDispatcher("closeAccount.jsp");
                    dp.forward(request, response);
                }

                if (request.getParameter("action").equals("show")){
                    request.setAttribute("Accounts",accounts);
                    RequestDispatcher dp = request.getRequestDispatcher("showAccounts.jsp");
                    dp.forward(request, response);
                }

                if (request.getParameter("action").equals("transfer")){
                    request.setAttribute("Accounts",accounts);
                    RequestDispatcher dp = request.getRequestDispatcher("accountTransfer.jsp");
                    dp.forward(request, response);
                }

                if (request.getParameter("action").equals("banking")){
                    request.setAttribute("BankingOperations",bankingOperations);
                    RequestDispatcher dp = request.getRequestDispatcher("showBankingOperations.jsp");
                    dp.forward(request, response);
                }

                if (request.getParameter("action").equals("getBankingOperations")){
                    // A missing or non-numeric accountNumber throws NumberFormatException here,
                    // which is not caught in this method.
                    int accountNumber = Integer.parseInt(request.getParameter("accountNumber"));
                    Collection<BankingOperation> bankingOperation = bankBean.getBankingOperationsByAccount(accountNumber);
                    request.setAttribute("BankingOperation", bankingOperation);
                    RequestDispatcher dp = request.getRequestDispatcher("showBankingOperationsByAccount.jsp");
                    dp.forward(request, response);
                }

        }else{
                // With no action, the index page receives both the account list and the operation
                // list as attributes.
                accounts = bankBean.getAllAccounts();
                bankingOperations = bankBean.getAllBankingOperations();
                request.setAttribute("Accounts",accounts);
                request.setAttribute("BankingOperations",bankingOperations);
                RequestDispatcher dp = request.getRequestDispatcher("index.jsp");
                dp.forward(request, response);
            }

        } finally {
            // The writer is closed in finally so that every path, including forwards and thrown
            // exceptions, ends the response.
            out.close();
        }
    }

    /**
     * Builds an unsaved BankingOperation from the given fields and publishes it. A JMSException is
     * logged and swallowed, so the HTTP reply already chosen by the caller is not changed by a
     * failed publish.
     */
    public void BankingOperationUpdate(String description, String type, double amount, int accountNumber) {
        try {
            BankingOperation bankingOperation = new BankingOperation();
            bankingOperation.setDescription(description);
            bankingOperation.setType(type);
            bankingOperation.setAmount(amount);
            bankingOperation.setAccountNumber(accountNumber);
            sendJMSMessageToBankingOperation(bankingOperation);
        } catch (JMSException ex) {
            Logger.getLogger(AccountServlet.class.getName()).log(Level.SEVERE, null, ex);
        }
    }



    // <editor-fold defaultstate="collapsed" desc="HttpServlet methods. Click on the + sign on the left to edit the code.">
    /**
     * Handles the HTTP <code>GET</code> method.
     * 
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Handles the HTTP <code>POST</code> method.
     * 
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Returns a short description of the servlet.
     * 
     * @return a String containing servlet description
     */
    @Override
    public String getServletInfo() {
        return "Short description";
    }// </editor-fold>

    /**
     * Wraps the payload in an ObjectMessage; the payload must be Serializable or the cast throws
     * ClassCastException before anything is sent.
     */
    private Message createJMSMessageForjmsBankingOperation(Session session, Object messageData) throws JMSException {
        ObjectMessage om = session.createObjectMessage();
        om.setObject((Serializable)messageData);
        return om;
    }

    /**
     * Opens a connection, a non-transacted auto-acknowledge session and a producer for each
     * message, so every published operation pays the full connection cost.
     */
    private void sendJMSMessageToBankingOperation(Object messageData) throws JMSException {
        Connection connection = null;
        Session session = null;
        try {
            connection = bankingOperationFactory.createConnection();
            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageProducer messageProducer = session.createProducer(bankingOperation);
            // Sending happens immediately because the session is not transacted; no commit step
            // follows.
            messageProducer.send(createJMSMessageForjmsBankingOperation(session, messageData));
        } finally {
            // Session close errors are only logged so the connection below still gets closed; the
            // session is closed before its connection.
            if (session != null) {
                try {
                    session.close();
                } catch (JMSException e) {
                    Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Cannot close session", e);
                }
            }
            if (connection != null) {
                // An exception from closing the connection is not caught here and propagates to
                // BankingOperationUpdate, which logs it.
                connection.close();
            }
        }
    }
}
