<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<h1>Virement</h1>
<form action="AccountServlet" method="post">
    <input type="hidden" name="action" value="accountTransfer">
    Montant <input name="amount">
    Débit <select name="accountD"><c:forEach items="${Accounts}" var="a"><option>${a.id}</option></c:forEach></select>
    Crédit <select name="accountC"><c:forEach items="${Accounts}" var="a"><option>${a.id}</option></c:forEach></select>
    <input type="submit" value="Virer">
</form>
