<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<h2>Opérations</h2>
<table border="1">
    <tr><th>Description</th><th>Type</th><th>Montant</th><th>Compte</th></tr>
    <c:forEach items="${BankingOperations}" var="o">
        <tr><td>${o.description}</td><td>${o.type}</td><td>${o.amount}</td><td>${o.accountNumber}</td></tr>
    </c:forEach>
</table>
