<%@ page contentType="text/html;charset=UTF-8" %>
<h1>Banque</h1>
<ul>
    <li><a href="AccountServlet?action=open">Ouvrir un compte</a></li>
    <li><a href="AccountServlet?action=close">Fermer un compte</a></li>
    <li><a href="AccountServlet?action=show">Comptes</a></li>
    <li><a href="AccountServlet?action=transfer">Virement</a></li>
    <li><a href="AccountServlet?action=banking">Opérations</a></li>
</ul>
<%@ include file="showAccounts.jsp" %>
<%@ include file="showBankingOperations.jsp" %>
