<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<h1>Fermer un compte</h1>
<form action="AccountServlet" method="post">
    <input type="hidden" name="action" value="closeAccount">
    Compte <select name="accountNumber"><c:forEach items="${Accounts}" var="a"><option>${a.id}</option></c:forEach></select>
    <input type="submit" value="Fermer">
</form>
