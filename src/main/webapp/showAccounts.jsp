<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<h2>Comptes</h2>
<table border="1">
    <tr><th>Numéro</th><th>Titulaire</th><th>Carte</th><th>Solde</th></tr>
    <c:forEach items="${Accounts}" var="a">
        <tr><td><a href="AccountServlet?action=getBankingOperations&accountNumber=${a.id}">${a.id}</a></td><td><c:out value="${a.owner}"/></td><td>${a.noCard}</td><td>${a.balance}</td></tr>
    </c:forEach>
</table>
