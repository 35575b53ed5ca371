<%@ page contentType="text/html;charset=UTF-8" %>
<h1>Ouvrir un compte</h1>
<form action="AccountServlet" method="post">
    <input type="hidden" name="action" value="openAccount">
    Titulaire <input name="owner">
    Solde <input name="balance">
    Carte <input name="noCard">
    <input type="submit" value="Ouvrir">
</form>
